/*
 * Runs the arrow-score entry panel. It binds a fixed grid of 12 ends by 6 arrow fields, per-end
 * labels and totals, and five sets of score buttons from the activity's layout, then wires their
 * listeners. showPanel loads one distance of a ScoreSheet into the grid, or one side on matchplay
 * sheets. It shows only the button set for the sheet's scoring format and focuses the first empty
 * arrow. A score button click locates the focused field and goes through checkIfArrowScoreCanBeSet
 * and setArrowScore, which write the field and the sheet, advance focus and redraw totals and the
 * ScoreSheetsView. The active distance and grid bounds are static and set only by showPanel, so
 * showPanel must run before any button handler does useful work.
 */
package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ArrowScoresPanel
{
	/**
	 * Cast from the Activity passed to the constructor; used as the owner of confirmation dialogs
	 * and to switch the app's visible state.
	 */
	private MainActivity mMainActivity;
	/**
	 * Invalidated after every change to a score or distance so the drawn sheets pick up the new
	 * values.
	 */
	private ScoreSheetsView mScoreSheetsView;
	private LinearLayout mArrowScoreInputPanel;

	private TextView mDistanceHintText;
	private EditText mDistanceEditText;
	private TextView mDistanceUnitsHintText;
	private TextView mArrowScoresArcherName; // label that displays the archer or team whose arrow scores are being entered

	/**
	 * Static, so it is shared by every instance; showPanel sets it. It is the distance index for
	 * every score write, delete, total and distance update, and on matchplay sheets it holds the
	 * side index instead.
	 */
	private static int mLastActiveDistanceIndex = 0;
	/**
	 * Set by showPanel only to choose which field receives focus when the panel opens; nothing
	 * else in this class reads the two end/arrow fields afterwards.
	 */
	private static int mLastActiveEndIndex = 0;
	private static int mLastActiveArrowIndex = 0;
	
	/**
	 * The active end count and arrow count bound every scan over the grid, so hidden fields are
	 * never searched for focus. Both start at 0, so before showPanel runs the button loops run
	 * zero times and clicks do nothing.
	 */
	private static int mEndsInActiveDistance;
	private static int mArrowsInActiveEnd;

	/**
	 * Indexed [end][arrow]. The fixed 12 by 6 size means showPanel indexes out of bounds if a
	 * sheet reports more than 12 ends or more than 6 arrows per end.
	 */
	private EditText mArrowScoreEditTextsEndXarrow[][] = new EditText[12][6];  // Arrow Score "user interface"

	private TextView mEndTextViews[] = new TextView[12];
	private TextView mEndTotalTextViews[] = new TextView[12];

	/**
	 * Index 0 must stay the X button: scoring format 4 shows this same array from index 1 to drop
	 * X.
	 */
	private Button mXto0arrowScoreSelectionButtons[] = new Button[12]; // This list defines the set of buttons used to enter arrow scores, in this order.
	private Button m9to0arrowScoreSelectionButtons[] = new Button[6]; // This list defines the set of buttons used to enter 5-zone arrow scores (i.e. 9, 7, 5, 3, 1, M), in this order.
	private Button m5to0arrowScoreSelectionButtons[] = new Button[6]; // This list defines the set of buttons used to enter Worcester arrow scores (i.e. 5-1), in this order.
	private Button m5to0colouredArrowScoreSelectionButtons[] = new Button[6]; // This list defines the set of buttons used to enter 5-zone coloured arrow scores (i.e. 5-1), in this order.
	private Button m6to0arrowScoreSelectionButtons[] = new Button[7]; // This list defines the set of buttons used to enter 6-zone arrow scores (i.e. 6-1), in this order.

	private Button mDeleteArrowButton;
	private Button mCloseArrowScorePanelButton;

	/**
	 * The cast to MainActivity throws ClassCastException for any other Activity, and the
	 * activity's content view must already contain the panel's layout for the lookups below to
	 * find their views.
	 */
	public ArrowScoresPanel(Activity mainActivity, ScoreSheetsView scoreSheetsView)
	{
		mMainActivity = (MainActivity)mainActivity;
		mScoreSheetsView = scoreSheetsView;
		mArrowScoreInputPanel = (LinearLayout)mainActivity.findViewById(R.id.arrow_scores_input_panel);
		
		mDistanceHintText = (TextView)mainActivity.findViewById(R.id.label_enter_meters_distance);
		mDistanceEditText = (EditText)mainActivity.findViewById(R.id.meters_entry_text);
		mDistanceUnitsHintText = (TextView)mainActivity.findViewById(R.id.distance_units_hint);
		mArrowScoresArcherName = (TextView)mainActivity.findViewById(R.id.label_name_of_archer);
		
		mDeleteArrowButton = (Button)mainActivity.findViewById(R.id.button_undo_arrow);
		mCloseArrowScorePanelButton = (Button)mainActivity.findViewById(R.id.button_done_entering_arrow_scores);

		// Row = end, column = arrow; layout ids count from 1 while array indices count from 0, so
		// end1arrow1 lands at [0][0].
		mArrowScoreEditTextsEndXarrow[0][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end1arrow1);
		mArrowScoreEditTextsEndXarrow[0][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end1arrow2);
		mArrowScoreEditTextsEndXarrow[0][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end1arrow3);
		mArrowScoreEditTextsEndXarrow[0][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end1arrow4);
		mArrowScoreEditTextsEndXarrow[0][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end1arrow5);
		mArrowScoreEditTextsEndXarrow[0][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end1arrow6);

		mArrowScoreEditTextsEndXarrow[1][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end2arrow1);
		mArrowScoreEditTextsEndXarrow[1][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end2arrow2);
		mArrowScoreEditTextsEndXarrow[1][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end2arrow3);
		mArrowScoreEditTextsEndXarrow[1][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end2arrow4);
		mArrowScoreEditTextsEndXarrow[1][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end2arrow5);
		mArrowScoreEditTextsEndXarrow[1][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end2arrow6);

		mArrowScoreEditTextsEndXarrow[2][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end3arrow1);
		mArrowScoreEditTextsEndXarrow[2][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end3arrow2);
		mArrowScoreEditTextsEndXarrow[2][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end3arrow3);
		mArrowScoreEditTextsEndXarrow[2][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end3arrow4);
		mArrowScoreEditTextsEndXarrow[2][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end3arrow5);
		mArrowScoreEditTextsEndXarrow[2][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end3arrow6);

		mArrowScoreEditTextsEndXarrow[3][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end4arrow1);
		mArrowScoreEditTextsEndXarrow[3][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end4arrow2);
		mArrowScoreEditTextsEndXarrow[3][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end4arrow3);
		mArrowScoreEditTextsEndXarrow[3][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end4arrow4);
		mArrowScoreEditTextsEndXarrow[3][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end4arrow5);
		mArrowScoreEditTextsEndXarrow[3][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end4arrow6);

		mArrowScoreEditTextsEndXarrow[4][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end5arrow1);
		mArrowScoreEditTextsEndXarrow[4][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end5arrow2);
		mArrowScoreEditTextsEndXarrow[4][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end5arrow3);
		mArrowScoreEditTextsEndXarrow[4][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end5arrow4);
		mArrowScoreEditTextsEndXarrow[4][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end5arrow5);
		mArrowScoreEditTextsEndXarrow[4][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end5arrow6);

		mArrowScoreEditTextsEndXarrow[5][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end6arrow1);
		mArrowScoreEditTextsEndXarrow[5][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end6arrow2);
		mArrowScoreEditTextsEndXarrow[5][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end6arrow3);
		mArrowScoreEditTextsEndXarrow[5][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end6arrow4);
		mArrowScoreEditTextsEndXarrow[5][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end6arrow5);
		mArrowScoreEditTextsEndXarrow[5][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end6arrow6);

		mArrowScoreEditTextsEndXarrow[6][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end7arrow1);
		mArrowScoreEditTextsEndXarrow[6][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end7arrow2);
		mArrowScoreEditTextsEndXarrow[6][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end7arrow3);
		mArrowScoreEditTextsEndXarrow[6][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end7arrow4);
		mArrowScoreEditTextsEndXarrow[6][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end7arrow5);
		mArrowScoreEditTextsEndXarrow[6][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end7arrow6);

		mArrowScoreEditTextsEndXarrow[7][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end8arrow1);
		mArrowScoreEditTextsEndXarrow[7][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end8arrow2);
		mArrowScoreEditTextsEndXarrow[7][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end8arrow3);
		mArrowScoreEditTextsEndXarrow[7][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end8arrow4);
		mArrowScoreEditTextsEndXarrow[7][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end8arrow5);
		mArrowScoreEditTextsEndXarrow[7][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end8arrow6);

		mArrowScoreEditTextsEndXarrow[8][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end9arrow1);
		mArrowScoreEditTextsEndXarrow[8][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end9arrow2);
		mArrowScoreEditTextsEndXarrow[8][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end9arrow3);
		mArrowScoreEditTextsEndXarrow[8][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end9arrow4);
		mArrowScoreEditTextsEndXarrow[8][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end9arrow5);
		mArrowScoreEditTextsEndXarrow[8][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end9arrow6);

		mArrowScoreEditTextsEndXarrow[9][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end10arrow1);
		mArrowScoreEditTextsEndXarrow[9][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end10arrow2);
		mArrowScoreEditTextsEndXarrow[9][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end10arrow3);
		mArrowScoreEditTextsEndXarrow[9][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end10arrow4);
		mArrowScoreEditTextsEndXarrow[9][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end10arrow5);
		mArrowScoreEditTextsEndXarrow[9][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end10arrow6);

		mArrowScoreEditTextsEndXarrow[10][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end11arrow1);
		mArrowScoreEditTextsEndXarrow[10][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end11arrow2);
		mArrowScoreEditTextsEndXarrow[10][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end11arrow3);
		mArrowScoreEditTextsEndXarrow[10][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end11arrow4);
		mArrowScoreEditTextsEndXarrow[10][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end11arrow5);
		mArrowScoreEditTextsEndXarrow[10][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end11arrow6);

		mArrowScoreEditTextsEndXarrow[11][0] = (EditText)mainActivity.findViewById(R.id.arrow_score_end12arrow1);
		mArrowScoreEditTextsEndXarrow[11][1] = (EditText)mainActivity.findViewById(R.id.arrow_score_end12arrow2);
		mArrowScoreEditTextsEndXarrow[11][2] = (EditText)mainActivity.findViewById(R.id.arrow_score_end12arrow3);
		mArrowScoreEditTextsEndXarrow[11][3] = (EditText)mainActivity.findViewById(R.id.arrow_score_end12arrow4);
		mArrowScoreEditTextsEndXarrow[11][4] = (EditText)mainActivity.findViewById(R.id.arrow_score_end12arrow5);
		mArrowScoreEditTextsEndXarrow[11][5] = (EditText)mainActivity.findViewById(R.id.arrow_score_end12arrow6);

		// The end labels and end totals share the end index with the grid rows, so showPanel can
		// show or hide a whole row by one index.
		mEndTextViews[0] = (TextView)mainActivity.findViewById(R.id.label_end1);
		mEndTextViews[1] = (TextView)mainActivity.findViewById(R.id.label_end2);
		mEndTextViews[2] = (TextView)mainActivity.findViewById(R.id.label_end3);
		mEndTextViews[3] = (TextView)mainActivity.findViewById(R.id.label_end4);
		mEndTextViews[4] = (TextView)mainActivity.findViewById(R.id.label_end5);
		mEndTextViews[5] = (TextView)mainActivity.findViewById(R.id.label_end6);
		mEndTextViews[6] = (TextView)mainActivity.findViewById(R.id.label_end7);
		mEndTextViews[7] = (TextView)mainActivity.findViewById(R.id.label_end8);
		mEndTextViews[8] = (TextView)mainActivity.findViewById(R.id.label_end9);
		mEndTextViews[9] = (TextView)mainActivity.findViewById(R.id.label_end10);
		mEndTextViews[10] = (TextView)mainActivity.findViewById(R.id.label_end11);
		mEndTextViews[11] = (TextView)mainActivity.findViewById(R.id.label_end12);

		mEndTotalTextViews[0] = (TextView)mainActivity.findViewById(R.id.label_end1_total);
		mEndTotalTextViews[1] = (TextView)mainActivity.findViewById(R.id.label_end2_total);
		mEndTotalTextViews[2] = (TextView)mainActivity.findViewById(R.id.label_end3_total);
		mEndTotalTextViews[3] = (TextView)mainActivity.findViewById(R.id.label_end4_total);
		mEndTotalTextViews[4] = (TextView)mainActivity.findViewById(R.id.label_end5_total);
		mEndTotalTextViews[5] = (TextView)mainActivity.findViewById(R.id.label_end6_total);
		mEndTotalTextViews[6] = (TextView)mainActivity.findViewById(R.id.label_end7_total);
		mEndTotalTextViews[7] = (TextView)mainActivity.findViewById(R.id.label_end8_total);
		mEndTotalTextViews[8] = (TextView)mainActivity.findViewById(R.id.label_end9_total);
		mEndTotalTextViews[9] = (TextView)mainActivity.findViewById(R.id.label_end10_total);
		mEndTotalTextViews[10] = (TextView)mainActivity.findViewById(R.id.label_end11_total);
		mEndTotalTextViews[11] = (TextView)mainActivity.findViewById(R.id.label_end12_total);

		// Buttons are listed from the highest score to a miss; the button's own text, not its
		// position, becomes the score that is stored.
		mXto0arrowScoreSelectionButtons[0] = (Button)mainActivity.findViewById(R.id.button_yellow_x_score);
		mXto0arrowScoreSelectionButtons[1] = (Button)mainActivity.findViewById(R.id.button_yellow_10_score);
		mXto0arrowScoreSelectionButtons[2] = (Button)mainActivity.findViewById(R.id.button_yellow_9_score);
		mXto0arrowScoreSelectionButtons[3] = (Button)mainActivity.findViewById(R.id.button_red_8_score);
		mXto0arrowScoreSelectionButtons[4] = (Button)mainActivity.findViewById(R.id.button_red_7_score);
		mXto0arrowScoreSelectionButtons[5] = (Button)mainActivity.findViewById(R.id.button_blue_6_score);
		mXto0arrowScoreSelectionButtons[6] = (Button)mainActivity.findViewById(R.id.button_blue_5_score);
		mXto0arrowScoreSelectionButtons[7] = (Button)mainActivity.findViewById(R.id.button_black_4_score);
		mXto0arrowScoreSelectionButtons[8] = (Button)mainActivity.findViewById(R.id.button_black_3_score);
		mXto0arrowScoreSelectionButtons[9] = (Button)mainActivity.findViewById(R.id.button_white_2_score);
		mXto0arrowScoreSelectionButtons[10] = (Button)mainActivity.findViewById(R.id.button_white_1_score);
		mXto0arrowScoreSelectionButtons[11] = (Button)mainActivity.findViewById(R.id.button_green_m_score);

		m9to0arrowScoreSelectionButtons[0] = (Button)mainActivity.findViewById(R.id.button_5zone_yellow_9_score);
		m9to0arrowScoreSelectionButtons[1] = (Button)mainActivity.findViewById(R.id.button_5zone_red_7_score);
		m9to0arrowScoreSelectionButtons[2] = (Button)mainActivity.findViewById(R.id.button_5zone_blue_5_score);
		m9to0arrowScoreSelectionButtons[3] = (Button)mainActivity.findViewById(R.id.button_5zone_black_3_score);
		m9to0arrowScoreSelectionButtons[4] = (Button)mainActivity.findViewById(R.id.button_5zone_white_1_score);
		m9to0arrowScoreSelectionButtons[5] = (Button)mainActivity.findViewById(R.id.button_5zone_green_m_score);

		m5to0arrowScoreSelectionButtons[0] = (Button)mainActivity.findViewById(R.id.button_worcester_white_5_score);
		m5to0arrowScoreSelectionButtons[1] = (Button)mainActivity.findViewById(R.id.button_worcester_black_4_score);
		m5to0arrowScoreSelectionButtons[2] = (Button)mainActivity.findViewById(R.id.button_worcester_black_3_score);
		m5to0arrowScoreSelectionButtons[3] = (Button)mainActivity.findViewById(R.id.button_worcester_black_2_score);
		m5to0arrowScoreSelectionButtons[4] = (Button)mainActivity.findViewById(R.id.button_worcester_black_1_score);
		m5to0arrowScoreSelectionButtons[5] = (Button)mainActivity.findViewById(R.id.button_worcester_green_m_score);

		m5to0colouredArrowScoreSelectionButtons[0] = (Button)mainActivity.findViewById(R.id.button_5zoneColoured_yellow_5_score);
		m5to0colouredArrowScoreSelectionButtons[1] = (Button)mainActivity.findViewById(R.id.button_5zoneColoured_red_4_score);
		m5to0colouredArrowScoreSelectionButtons[2] = (Button)mainActivity.findViewById(R.id.button_5zoneColoured_blue_3_score);
		m5to0colouredArrowScoreSelectionButtons[3] = (Button)mainActivity.findViewById(R.id.button_5zoneColoured_black_2_score);
		m5to0colouredArrowScoreSelectionButtons[4] = (Button)mainActivity.findViewById(R.id.button_5zoneColoured_white_1_score);
		m5to0colouredArrowScoreSelectionButtons[5] = (Button)mainActivity.findViewById(R.id.button_5zoneColoured_green_m_score);

		m6to0arrowScoreSelectionButtons[0] = (Button)mainActivity.findViewById(R.id.button_6zone_yellow_6_score);
		m6to0arrowScoreSelectionButtons[1] = (Button)mainActivity.findViewById(R.id.button_6zone_black_5_score);
		m6to0arrowScoreSelectionButtons[2] = (Button)mainActivity.findViewById(R.id.button_6zone_black_4_score);
		m6to0arrowScoreSelectionButtons[3] = (Button)mainActivity.findViewById(R.id.button_6zone_black_3_score);
		m6to0arrowScoreSelectionButtons[4] = (Button)mainActivity.findViewById(R.id.button_6zone_black_2_score);
		m6to0arrowScoreSelectionButtons[5] = (Button)mainActivity.findViewById(R.id.button_6zone_black_1_score);
		m6to0arrowScoreSelectionButtons[6] = (Button)mainActivity.findViewById(R.id.button_6zone_green_m_score);

		// Listeners are attached last because they dereference every view looked up above.
		initialiseArrowScoresPanelListeners();
	}

	/**
	 * Attaches all panel listeners once, from the constructor. Every score button gets the same
	 * handler, and the delete button works on whichever grid field currently has focus.
	 */
	private void initialiseArrowScoresPanelListeners()
	{
		// Committing the distance when the field loses focus means a typed distance is applied
		// even if the user goes straight to the score buttons without a separate confirm step.
		mDistanceEditText.setOnFocusChangeListener(
                new View.OnFocusChangeListener()
                {
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if(!hasFocus) // if we have just lost the focus from the distance edit text
                        {
                        	applyDistanceToAllSheets();
                        }
                    }
                });
		
		for(int endIndex = 0; endIndex < 12; endIndex++)
		for(int arrowIndex = 0; arrowIndex < 6; arrowIndex++)
		{
			// Removing the key listener blocks keyboard typing, but the fields can still take
			// focus; focus is how the button handlers know which cell to fill, so scores can only
			// come from the buttons.
			mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].setKeyListener(null);
		}

		for(int buttonIndex = 0; buttonIndex < mXto0arrowScoreSelectionButtons.length; buttonIndex++)
		{
			// Each handler scans the active rectangle row by row for the focused field and passes
			// the clicked button on. If no field in that rectangle has focus, the click is
			// ignored.
			mXto0arrowScoreSelectionButtons[buttonIndex].setOnClickListener(new View.OnClickListener()
			{ public void onClick(View v) {
				for(int endIndex = 0; endIndex < mEndsInActiveDistance; endIndex++)
				for(int arrowIndex = 0; arrowIndex < mArrowsInActiveEnd; arrowIndex++)
				{
					if(mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].hasFocus())
					{
						checkIfArrowScoreCanBeSet(v, endIndex, arrowIndex);
						return;
					}
				}
				} });
		}
		// Same handler as for the X-to-miss set; the button sets differ only in their text and in
		// which set showPanel makes visible.
		for(int buttonIndex = 0; buttonIndex < m9to0arrowScoreSelectionButtons.length; buttonIndex++)
		{
			m9to0arrowScoreSelectionButtons[buttonIndex].setOnClickListener(new View.OnClickListener()
			{ public void onClick(View v) {
				for(int endIndex = 0; endIndex < mEndsInActiveDistance; endIndex++)
				for(int arrowIndex = 0; arrowIndex < mArrowsInActiveEnd; arrowIndex++)
				{
					if(mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].hasFocus())
					{
						checkIfArrowScoreCanBeSet(v, endIndex, arrowIndex);
						return;
					}
				}
				} });
		}
		for(int buttonIndex = 0; buttonIndex < m5to0arrowScoreSelectionButtons.length; buttonIndex++)
		{
			m5to0arrowScoreSelectionButtons[buttonIndex].setOnClickListener(new View.OnClickListener()
			{ public void onClick(View v) {
				for(int endIndex = 0; endIndex < mEndsInActiveDistance; endIndex++)
				for(int arrowIndex = 0; arrowIndex < mArrowsInActiveEnd; arrowIndex++)
				{
					if(mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].hasFocus())
					{
						checkIfArrowScoreCanBeSet(v, endIndex, arrowIndex);
						return;
					}
				}
				} });
		}
		for(int buttonIndex = 0; buttonIndex < m5to0colouredArrowScoreSelectionButtons.length; buttonIndex++)
		{
			m5to0colouredArrowScoreSelectionButtons[buttonIndex].setOnClickListener(new View.OnClickListener()
			{ public void onClick(View v) {
				for(int endIndex = 0; endIndex < mEndsInActiveDistance; endIndex++)
				for(int arrowIndex = 0; arrowIndex < mArrowsInActiveEnd; arrowIndex++)
				{
					if(mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].hasFocus())
					{
						checkIfArrowScoreCanBeSet(v, endIndex, arrowIndex);
						return;
					}
				}
				} });
		}
		for(int buttonIndex = 0; buttonIndex < m6to0arrowScoreSelectionButtons.length; buttonIndex++)
		{
			m6to0arrowScoreSelectionButtons[buttonIndex].setOnClickListener(new View.OnClickListener()
			{ public void onClick(View v) {
				for(int endIndex = 0; endIndex < mEndsInActiveDistance; endIndex++)
				for(int arrowIndex = 0; arrowIndex < mArrowsInActiveEnd; arrowIndex++)
				{
					if(mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].hasFocus())
					{
						checkIfArrowScoreCanBeSet(v, endIndex, arrowIndex);
						return;
					}
				}
				} });
		}

		// Deletion only proceeds when a shoot record exists and the focused cell already holds a
		// valid score; on an empty cell nothing happens and no dialog appears.
		mDeleteArrowButton.setOnClickListener(new View.OnClickListener()
		{ public void onClick(View v) {
			if(ShootRecordManager.isInitialised())
			{
				for(int endIndex = 0; endIndex < mEndsInActiveDistance; endIndex++)
				for(int arrowIndex = 0; arrowIndex < mArrowsInActiveEnd; arrowIndex++)
				{
					if(mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].hasFocus())
					{
						if(ScoreSheet.arrowScoreStringIsValid(mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].getText().toString(), false))
						{
							// The loop variables keep changing, so the chosen cell is copied into
							// final locals that the dialog's anonymous listener can capture.
							final int end = endIndex;
							final int arrow = arrowIndex;
							new AlertDialog.Builder(mMainActivity)
							.setMessage(R.string.confirm_delete_arrow)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// A cleared arrow is stored as a single space in both the sheet
								// and the field, and the true flag passed here is the one
								// checkIfArrowScoreCanBeSet passes as setRed.
								ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().setArrowScore(mLastActiveDistanceIndex, end, arrow, " ", true, true);
								mArrowScoreEditTextsEndXarrow[end][arrow].setText(" ");
								updateEndTotalLabels();
								mScoreSheetsView.invalidate();
							}})
							.setNegativeButton(R.string.no, null).show();
						}
						// Returns once the focused cell is found, whether or not a dialog was
						// shown, so at most one cell is acted on per press.
						return;
					}
				}
			}} });
		
		mCloseArrowScorePanelButton.setOnClickListener(new View.OnClickListener()
		{ public void onClick(View v) {
			// Closing the panel is refused while the distance is empty, zero or not a whole
			// number; field sheets skip that check.
			closePanelIfDistanceEntered();
		} });
	}

	/**
	 * Parses the distance field and stores it in every sheet of the current record. Ordinary
	 * sheets get it at the active distance index. Matchplay sheets get it at both indices 0 and 1,
	 * because there those indices are the two sides.
	 */
	private void applyDistanceToAllSheets()
	{
        // Any exception, such as NumberFormatException for empty text or "12.5", shows the
        // invalid-distance toast and skips the redraw. The same text is parsed for every sheet, so
        // a bad number fails on the first sheet before any sheet changes.
        try
        {
			ShootRecord record = ShootRecordManager.getCurrentShootRecord();
			for(int sheetIndex = 0; sheetIndex < record.getNumSheetsInRecord(); sheetIndex++)
			{
				ScoreSheet sheet = (ScoreSheet)record.getListOfScoreSheets().get(sheetIndex);
				if(!sheet.isMatchplayIndividuals() && !sheet.isMatchplayTeams())
					sheet.setDistanceMeters(mLastActiveDistanceIndex, Integer.parseInt(mDistanceEditText.getText().toString()), true);
				else
					for(int teamIndex = 0; teamIndex < 2; teamIndex++)
						sheet.setDistanceMeters(teamIndex, Integer.parseInt(mDistanceEditText.getText().toString()), true);
			}
        }
        catch(Exception e)
        {
            Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.invalid_distance), Toast.LENGTH_SHORT).show();
            return;
        }
        // With zero sheets in the record, the loop does nothing and only the redraw happens.
        mScoreSheetsView.invalidate();
	}

	/**
	 * Decides how a clicked score reaches the focused cell. An empty or invalid cell is written at
	 * once, with setRed taken from what the sheet's highlightScoreInRed returns for that cell. A
	 * cell that already holds a valid score is written only after the overwrite dialog is
	 * confirmed, and then always with setRed true; answering no leaves it unchanged.
	 */
	private void checkIfArrowScoreCanBeSet(View colouredScoreButton, int endIndex, int arrowIndex)
	{
		// Read from the button now, because the dialog's listener runs later and needs a final
		// copy of the text, as it does of both indices.
		final String arrowScoreStrToSet = ((Button)colouredScoreButton).getText().toString();
		final int finalEndIndex = endIndex;
		final int finalArrowIndex = arrowIndex;
		if(!ScoreSheet.arrowScoreStringIsValid(mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].getText().toString(), false))
		{
			boolean scoreIsAlreadyRed = ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().highlightScoreInRed(mLastActiveDistanceIndex, endIndex, arrowIndex);
			setArrowScore(arrowScoreStrToSet, endIndex, arrowIndex, scoreIsAlreadyRed);
		}
		else
		{
			new AlertDialog.Builder(mMainActivity).setMessage(R.string.confirm_overwrite_arrow)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setArrowScore(arrowScoreStrToSet, finalEndIndex, finalArrowIndex, true); 
			}}).setNegativeButton(R.string.no, null).show();
		}
	}

	/**
	 * Writes the score to the visible field and to the current sheet, then moves focus to the next
	 * cell in reading order.
	 */
	private void setArrowScore(String arrowScoreStr, int endIndex, int arrowIndex, boolean setRed)
	{
		mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].setText(arrowScoreStr);
		ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().setArrowScore(mLastActiveDistanceIndex, endIndex, arrowIndex, arrowScoreStr, setRed, true);
		
		// Example with 6 ends of 3 arrows: after [2][2] focus moves to [3][0], and after [5][2],
		// the final cell, focus stays put so the next press overwrites it via the confirmation
		// dialog.
		if(endIndex == mEndsInActiveDistance-1 && arrowIndex == mArrowsInActiveEnd-1) // if we have arrived at the last arrow of the last end
		{
			mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].requestFocus();
		}
		else
		{
			// Because the last cell of the last end is handled above, one of these two branches
			// always matches.
			if(arrowIndex < mArrowsInActiveEnd-1)
				mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex+1].requestFocus();
			else if(endIndex < mEndsInActiveDistance-1)
				mArrowScoreEditTextsEndXarrow[endIndex+1][0].requestFocus();
		}
		// Totals and the redraw come after the sheet write so they read the new score.
		updateEndTotalLabels();
		mScoreSheetsView.invalidate();
	}

	/**
	 * Leaves the panel only when a usable distance is present. The text must be non-empty and
	 * parse to a nonzero integer, so "", "0" and "abc" are all refused with a toast. Field sheets
	 * bypass the check entirely. The distance itself is not stored here; that happens when the
	 * distance field loses focus.
	 */
	public void closePanelIfDistanceEntered()
	{
		boolean isField = ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().isField();
		boolean distanceEntered;
		
		// Gets whether distance has been entered in the distance edit text.
		if(mDistanceEditText.getText().toString().length() > 0)
			distanceEntered = true;
		else
			distanceEntered = false;
		
		// This section rejects a distance that is zero or not an integer.
        if(!isField && distanceEntered)
        {
    		try
            {
        		if(Integer.parseInt(mDistanceEditText.getText().toString()) == 0)
        			distanceEntered = false;
            }
        	catch(Exception e)
            {
				distanceEntered = false;
            }
        }

		if(distanceEntered || isField)
		{
			// State 2 is switched to before saving, so the save runs after the view change, still
			// on this click.
			mMainActivity.setAppVisibleState(2, null);
			DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();
		}
		else // reject distance if invalid
		{
			Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.enter_the_distance), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Finds the end holding the first empty or invalid arrow, scanning row by row. Field sheets
	 * start from the sheet's target number, so the scan begins at the archer's own target rather
	 * than end 0.
	 */
	private static int getFirstEndIndexWithEmptyArrowScore(ScoreSheet sheet, int distIndex)
	{
		int startingEndIndex = 0;
		if(sheet.isField())
		{
			// Example with 12 ends in distance 0: target "15" on distIndex 1 starts at 15-1-12 =
			// 2, and target "4" on distIndex 0 starts at 3. Ends before the start are never
			// checked, and a target number that is not an integer makes parseInt throw out of
			// showPanel.
			if(Integer.parseInt(sheet.getTargetNumber(0)) <= sheet.getEndsInDistance(0) && distIndex==0) // if we are in FIELD
				startingEndIndex = Integer.parseInt(sheet.getTargetNumber(0))-1;
			if(Integer.parseInt(sheet.getTargetNumber(0)) > sheet.getEndsInDistance(0) && distIndex==1) // if we are in FIELD
				startingEndIndex = Integer.parseInt(sheet.getTargetNumber(0))-1 - sheet.getEndsInDistance(0);
		}
		for(int endIndex = startingEndIndex; endIndex < sheet.getEndsInDistance(distIndex); endIndex++)
		for(int arrowIndex = 0; arrowIndex < sheet.getEndArrowsInDistance(distIndex); arrowIndex++)
		{
	    	if(!ScoreSheet.arrowScoreStringIsValid(sheet.getArrowScore(distIndex, endIndex, arrowIndex),false))
	    		return endIndex;
		}
		// A fully scored distance also returns 0, which cannot be told apart from end 0 having the
		// first gap.
		return 0;
	}

	/**
	 * Gives the arrow index of the first empty arrow within the end chosen by
	 * getFirstEndIndexWithEmptyArrowScore. If that end has no gap, including on a fully scored
	 * sheet, it returns 0, so showPanel then focuses [0][0].
	 */
	private static int getFirstEmptyArrowScoreIndexInEnd(ScoreSheet sheet, int distIndex)
	{
		int startingEndIndex = getFirstEndIndexWithEmptyArrowScore(sheet, distIndex);
		for(int arrowIndex = 0; arrowIndex < sheet.getEndArrowsInDistance(distIndex); arrowIndex++)
		{
	    	if(!ScoreSheet.arrowScoreStringIsValid(sheet.getArrowScore(distIndex, startingEndIndex, arrowIndex),false))
	    	{
	    		return arrowIndex;
	    	}
		}
		return 0;
	}

	/**
	 * Hides every button set, then shows the one that matches the sheet's scoring format. A format
	 * outside 1 to 6 leaves all sets hidden, so no score can be entered.
	 */
	private void setColouredScoreButtonsVisibility(ScoreSheet sheet)
	{
		for(int buttonIndex = 0; buttonIndex < m9to0arrowScoreSelectionButtons.length; buttonIndex++)
			m9to0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.GONE);
		for(int buttonIndex = 0; buttonIndex < m5to0arrowScoreSelectionButtons.length; buttonIndex++)
			m5to0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.GONE);
		for(int buttonIndex = 0; buttonIndex < m5to0colouredArrowScoreSelectionButtons.length; buttonIndex++)
			m5to0colouredArrowScoreSelectionButtons[buttonIndex].setVisibility(View.GONE);
		for(int buttonIndex = 0; buttonIndex < m6to0arrowScoreSelectionButtons.length; buttonIndex++)
			m6to0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.GONE);
		for(int buttonIndex = 0; buttonIndex < mXto0arrowScoreSelectionButtons.length; buttonIndex++)
			mXto0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.GONE);
		
		// Because every set is hidden first, switching between sheets of different formats never
		// leaves two sets visible.
		switch(sheet.getScoringFormat())
		{
		case 1: // X, 10 through 1
			for(int buttonIndex = 0; buttonIndex < mXto0arrowScoreSelectionButtons.length; buttonIndex++)
				mXto0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.VISIBLE);
			break;
		case 2: // 5-zone 9, 7, 5, 3, 1
			for(int buttonIndex = 0; buttonIndex < m9to0arrowScoreSelectionButtons.length; buttonIndex++)
				m9to0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.VISIBLE);
			break;
		case 3: // Worcester 5 through 1
			for(int buttonIndex = 0; buttonIndex < m5to0arrowScoreSelectionButtons.length; buttonIndex++)
				m5to0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.VISIBLE);
			break;
		case 4: // 10 through 1 without X
			// Starting at 1 skips the X button at index 0 but keeps 10 down to miss.
			for(int buttonIndex = 1; buttonIndex < mXto0arrowScoreSelectionButtons.length; buttonIndex++)
				mXto0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.VISIBLE);
			break;
		case 5: // coloured 5 through 1
			for(int buttonIndex = 0; buttonIndex < m5to0colouredArrowScoreSelectionButtons.length; buttonIndex++)
				m5to0colouredArrowScoreSelectionButtons[buttonIndex].setVisibility(View.VISIBLE);
			break;
		case 6: // 6 through 1
			for(int buttonIndex = 0; buttonIndex < m6to0arrowScoreSelectionButtons.length; buttonIndex++)
				m6to0arrowScoreSelectionButtons[buttonIndex].setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Sets each visible end's total label to the localised prefix plus the sheet's total for that
	 * end at the active distance. Labels beyond the active end count keep old text but are hidden
	 * by showPanel.
	 */
	private void updateEndTotalLabels()
	{
		for(int endIndex = 0; endIndex < mEndsInActiveDistance; endIndex++)
		{
    		String thisEndTotalString = new StringBuilder(String.valueOf(MainActivity.mContext.getString(R.string.label_end_total)))
    		.append(Integer.toString(ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().getEndArrowScore(mLastActiveDistanceIndex, endIndex))).toString();
    		mEndTotalTextViews[endIndex].setText(thisEndTotalString);
		}
	}
	
	/**
	 * Opens the panel for one distance, or one matchplay side, of the given sheet. It does nothing
	 * unless a shoot record exists. It sets the static active state first, because the listeners,
	 * updateEndTotalLabels and the final focus request all read it.
	 */
	public void showPanel(ScoreSheet sheet, int distIndex)
	{
		if(!ShootRecordManager.isInitialised()) return;
		mMainActivity.setAppVisibleState(4, null);


		mLastActiveDistanceIndex = distIndex;
		// Both indices come from the sheet's own counts, so the focus request at the end stays
		// inside the active rectangle.
		mLastActiveEndIndex = getFirstEndIndexWithEmptyArrowScore(sheet, distIndex);
		mLastActiveArrowIndex = getFirstEmptyArrowScoreIndexInEnd(sheet, distIndex);

		mEndsInActiveDistance = sheet.getEndsInDistance(distIndex);
		mArrowsInActiveEnd = sheet.getEndArrowsInDistance(distIndex);

		String hintString;
		if(!sheet.isField())
		{
			// Both matchplay sides share one distance, which applyDistanceToAllSheets stores for
			// both, so the hint always says distance 1.
			if(sheet.isMatchplayTeams() || sheet.isMatchplayIndividuals())
				hintString = String.format(MainActivity.mContext.getString(R.string.initial_hint_distance), (1));
			else
				hintString = String.format(MainActivity.mContext.getString(R.string.initial_hint_distance), (distIndex+1));

			mDistanceHintText.setVisibility(View.VISIBLE);
			mDistanceEditText.setVisibility(View.VISIBLE);
			mDistanceUnitsHintText.setVisibility(View.VISIBLE);
			mDistanceHintText.setText(hintString);
			mDistanceEditText.setText(Integer.toString(sheet.getDistanceMeters(distIndex)));
			mDistanceUnitsHintText.setText(sheet.getDistanceUnits());
		}
		else
		{
			// Field sheets hide distance entry altogether, matching closePanelIfDistanceEntered,
			// which does not require a distance for them.
			mDistanceHintText.setVisibility(View.GONE);
			mDistanceEditText.setVisibility(View.GONE);
			mDistanceUnitsHintText.setVisibility(View.GONE);
		}
		
		String archerOrTeamName;
		// On matchplay sheets distIndex is the side, so index 0 is Team 1 and index 1 is Team 2;
		// other sheets have only team 0.
		int teamIndex = sheet.isMatchplayIndividuals() ? distIndex : 0;
		// The team label is built in English here, while the other panel strings come from
		// resources.
		if(sheet.isMatchplayTeams()) // Our archer is the name of the team (Team 1, Team 2)
			archerOrTeamName = "Team " + Integer.toString(distIndex+1);
		else
			archerOrTeamName = new StringBuilder(String.valueOf(sheet.getArcherGivenName(teamIndex, 0))).append(" ").append(sheet.getArcherSurname(teamIndex, 0)).toString();
		mArrowScoresArcherName.setText(String.format(MainActivity.mContext.getString(R.string.initial_hint_archer_name_for_scores), archerOrTeamName));
		
		// Buttons are chosen before the grid is filled, so the right set is visible by the time
		// focus lands on a cell.
		setColouredScoreButtonsVisibility(sheet);
		
		for(int endIndex = 0; endIndex < 12; endIndex++)
		{
			if(endIndex < mEndsInActiveDistance)
			{
				mEndTextViews[endIndex].setVisibility(View.VISIBLE);
				if(sheet.isField())
				{
					// Field targets continue across distances: with 12 ends per distance, endIndex
					// 0 on distIndex 1 is labelled Target 13.
					mEndTextViews[endIndex].setText("Target " + Integer.toString(((endIndex+1) + (mEndsInActiveDistance*distIndex))) + " ");
				}
				else
				{
					mEndTextViews[endIndex].setText(" End " + Integer.toString(endIndex+1) + " ");
				}
				mEndTotalTextViews[endIndex].setVisibility(View.VISIBLE);
			}
			else
			{
				mEndTextViews[endIndex].setVisibility(View.GONE);
				mEndTotalTextViews[endIndex].setVisibility(View.GONE);
			}
			// Only cells inside both bounds get the sheet's text; hidden cells keep earlier text
			// but are GONE and outside every scan.
			for(int arrowIndex = 0; arrowIndex < 6; arrowIndex++)
			{
				if(arrowIndex < mArrowsInActiveEnd && endIndex < mEndsInActiveDistance)
				{
					mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].setVisibility(View.VISIBLE);
					mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].setText(sheet.getArrowScore(distIndex, endIndex, arrowIndex));
				}
				else
				{
					mArrowScoreEditTextsEndXarrow[endIndex][arrowIndex].setVisibility(View.GONE);
				}
			}
		}
		// Runs after the bounds and distance index above are set, since it loops over
		// mEndsInActiveDistance at mLastActiveDistanceIndex.
		updateEndTotalLabels();
		
		mArrowScoreEditTextsEndXarrow[mLastActiveEndIndex][mLastActiveArrowIndex].requestFocus(); // set focus to the first empty arrow score
	}
	
	/**
	 * Exposes the panel's root layout so callers can place or toggle it; this class only fills and
	 * wires its children.
	 */
	public LinearLayout getPanel()
	{
		return mArrowScoreInputPanel;
	}
}
