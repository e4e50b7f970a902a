/*
 * Hosts the single screen of the app and acts as a small state machine that decides which of
 * several overlaid layouts, views and panels is showing. onCreate looks up the views, builds the
 * screen and panel helpers, and routes touches on the score-sheet and signature views to a shared
 * touch controller. setAppVisibleState is the one place that switches visibility and records the
 * current state, and onBackPressed reads that state to pick the matching way back. Score sheets
 * are saved to storage on pause, on confirmed exit and on leaving the shoot-off panel.
 */
package com.obrozo.archeryscoresheets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.Toast;

public class MainActivity extends Activity implements OnTouchListener
{
	/**
	 * Each constant names one screen state; setAppVisibleState has a case for every one, and any
	 * other value is ignored there.
	 */
	public final static int STATE_HOME_SCREEN = 0;
	public final static int STATE_SHOOT_RECORD_PREP_SCREEN = 1;
	public final static int STATE_SCORE_SHEETS_SCREEN = 2;
	public final static int STATE_ARCHER_DETAILS_INPUT_SCREEN = 3;
	public final static int STATE_ARROW_SCORES_INPUT_SCREEN = 4;
	public final static int STATE_SIGNATURES_INPUT_SCREEN = 5;
	public final static int STATE_SHOOT_OFF_INPUT_SCREEN = 6;
	public final static int STATE_SYNC_SETTINGS_SCREEN = 7;

	/**
	 * Starts at 0, which equals STATE_HOME_SCREEN, until setAppVisibleState is first called; it
	 * changes only through that method.
	 */
	private int mAppVisibleState;
	/**
	 * These three buttons are disabled together by setSheetNavButtonEnabling while the active
	 * sheet is a matchplay sheet.
	 */
	private Button mNextArcherScoreSheetButton;
	private Button mPrevArcherScoreSheetButton;
	private Button mAddScoreSheetButton;

	private ShootRecordManager mShootRecordManager;
	private ShootRecordPrepScreen mShootRecordPrepScreen;
	private HomeScreen mHomeScreen;
	private ScoreSheetsView mScoreSheetsView;
	private ArcherDetailsPanel mArcherDetailsPanel;
	private ArrowScoresPanel mArrowScoresPanel;
	private SignaturesView mSignaturesView;
	private ShootOffPanel mShootOffPanel;
	private SyncSettingsScreen mSyncSettingsScreen;
	private TouchControl mTouchControl;
	/**
	 * Holds the application context rather than the activity, so it can be reached statically; it
	 * is null until onCreate runs.
	 */
	public static Context mContext;

	/**
	 * Returns false on every call.
	 */
	public boolean liveScoreSyncEnabled()
	{
		boolean result = false;
		return result;
	}

	/**
	 * Reports whether the installed package is built with the debuggable flag, by testing that
	 * single bit in the flags of its ApplicationInfo.
	 */
	public boolean isDebugVersion()
	{
		boolean result = false;
		try
		{
			// The package is looked up by a literal name, so if the lookup throws, for example
			// because no package has that name, the catch below leaves the result false.
			ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo("com.obrozo.archeryscoresheets", 0);
			result = ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views must be found after the layout is set, and before the panels below are built,
		// since those take mScoreSheetsView and mSignaturesView.
		setContentView(R.layout.layout);

		mScoreSheetsView = (ScoreSheetsView)findViewById(R.id.sheet_rendering_view);
		mSignaturesView = (SignaturesView)findViewById(R.id.signatures_view);
		mNextArcherScoreSheetButton = (Button)findViewById(R.id.button_next_sheet);
		mPrevArcherScoreSheetButton = (Button)findViewById(R.id.button_prev_sheet);
		mAddScoreSheetButton = (Button)findViewById(R.id.button_add_sheet);

		// Set before the debug toast, which uses mContext.
		mContext = this.getApplicationContext();

		// Only pieces of code only suitable for debugging should go in here:
		try
		{
			if ((isDebugVersion()))
			{
				Toast.makeText(MainActivity.mContext, this.getString(R.string.debug_resources_used), Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
		}

		// The sync settings screen and shoot record manager are built first because the prep and
		// home screens take them as constructor arguments.
		mSyncSettingsScreen = new SyncSettingsScreen(this);
		mShootRecordManager = new ShootRecordManager(this);
		mArcherDetailsPanel = new ArcherDetailsPanel(this, mScoreSheetsView);
		mArrowScoresPanel = new ArrowScoresPanel(this, mScoreSheetsView);
		mShootOffPanel = new ShootOffPanel(this, mScoreSheetsView);
		mShootRecordPrepScreen = new ShootRecordPrepScreen(this, mShootRecordManager, mArcherDetailsPanel);
		mHomeScreen = new HomeScreen(this, mShootRecordManager, mSyncSettingsScreen);
		// The touch controller needs every panel and both views, so it is created last; the touch
		// listeners attached below depend on it existing.
		mTouchControl = new TouchControl(this, mScoreSheetsView, mSignaturesView, mArcherDetailsPanel, mArrowScoresPanel, mShootOffPanel);

		mScoreSheetsView.initialiseScoreSheetsViewButtons(this, mArcherDetailsPanel);
		mSignaturesView.initialiseSignaturesViewButtons(this);
		mScoreSheetsView.setOnTouchListener(this);
		mSignaturesView.setOnTouchListener(this);

		mScoreSheetsView.invalidate();
	}


	@Override
	public void onBackPressed()
	{
		// Inside the anonymous dialog listener, this refers to the listener, so the activity is
		// captured here to call finish.
		final MainActivity theInstance = this;

		switch (getAppVisibleState())
		{
			case STATE_HOME_SCREEN:
				// Exiting needs a yes; on yes the sheets are saved and the activity finishes,
				// while no just dismisses the dialog.
				new AlertDialog.Builder(this)
				.setMessage(R.string.exit_confirmation)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which){
					DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();
					theInstance.finish();
				}})
				.setNegativeButton(R.string.no,    null    ).show();

				break;
			case STATE_SCORE_SHEETS_SCREEN:
				mScoreSheetsView.goBackToHomeScreen();
				break;
			case STATE_ARCHER_DETAILS_INPUT_SCREEN:
				// With false passed, back press on the archer details panel is handled by the
				// panel's applyFields rather than by a direct state change here.
				mArcherDetailsPanel.applyFields(false);
				break;
			case STATE_ARROW_SCORES_INPUT_SCREEN:
				mArrowScoresPanel.closePanelIfDistanceEntered();
				break;
			case STATE_SIGNATURES_INPUT_SCREEN:
				// The signature bitmap and canvas are freed before returning to the score sheets.
				mSignaturesView.freeTheBitmapAndCanvas();
				setAppVisibleState(STATE_SCORE_SHEETS_SCREEN, null);
				break;
			case STATE_SYNC_SETTINGS_SCREEN:
				mSyncSettingsScreen.goBackToHomeScreen();
				break;
			case STATE_SHOOT_OFF_INPUT_SCREEN:
				// Leaving the shoot-off panel saves all sheets before showing the score sheets
				// again.
				DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();
				setAppVisibleState(STATE_SCORE_SHEETS_SCREEN, null);
				break;
			case STATE_SHOOT_RECORD_PREP_SCREEN:
				setAppVisibleState(STATE_HOME_SCREEN, null);
				break;
			// For any other state the back press does nothing, and super is not called, so the
			// activity does not close.
			default:
				break;
		}
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// Saves all score sheets each time the activity leaves the foreground, so edits are stored
		// even if the process is later stopped.
		DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View thisView, MotionEvent event)
	{
		// performClick is called for accessibility, which is why the lint warning is suppressed
		// above.
		thisView.performClick();

		if (thisView == mScoreSheetsView)
		{
			mTouchControl.scoreSheetsViewTouched(event);
		}
		else if (thisView == mSignaturesView)
		{
			mTouchControl.signaturesViewTouched(event);
		}

		// Returning true consumes every event, so the view keeps getting the move and up events of
		// the same gesture.
		return true;
	}

	@Override
	public synchronized void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every activity result is passed on to the sync settings screen whatever its request
		// code.
		mSyncSettingsScreen.onMainActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Disables sheet navigation and adding while the active sheet is a matchplay sheet. For
	 * example, if the active index is 0 and sheet 0 reports isMatchplayTeams true, matchplay is
	 * true and all three buttons are disabled; for a non-matchplay sheet all three are enabled.
	 */
	private void setSheetNavButtonEnabling()
	{
		// Needs a current shoot record whose active index is inside its sheet list; a null record
		// or an out-of-range index makes these calls throw.
		ShootRecord currentShootRecord = ShootRecordManager.getCurrentShootRecord();
		boolean matchplay = (((ScoreSheet)currentShootRecord.getListOfScoreSheets().get(currentShootRecord.getActiveScoreSheetIndex())).isMatchplayIndividuals() ||
				((ScoreSheet)currentShootRecord.getListOfScoreSheets().get(currentShootRecord.getActiveScoreSheetIndex())).isMatchplayTeams());
		mPrevArcherScoreSheetButton.setEnabled(!matchplay);
		mNextArcherScoreSheetButton.setEnabled(!matchplay);
		mAddScoreSheetButton.setEnabled(!matchplay);
	}

	public int getAppVisibleState()
	{
		return mAppVisibleState;
	}

	public void setAppVisibleState(int newState, String defaultStatusText)
	{
		// Shows only the screens and panels belonging to the new state, then
		// shows the given text as a toast if there is any.

		switch (newState)
		{
			case STATE_HOME_SCREEN:

				// Every case sets the visibility of all ten layouts, views and panels, so no item
				// from an earlier state stays visible by accident.
				mHomeScreen.getLayout().setVisibility(View.VISIBLE);
				mShootRecordPrepScreen.getLayout().setVisibility(View.INVISIBLE);
				mScoreSheetsView.setVisibility(View.INVISIBLE);
				mScoreSheetsView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mSignaturesView.setVisibility(View.INVISIBLE);
				mSignaturesView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mArcherDetailsPanel.getPanel().setVisibility(View.INVISIBLE);
				mArrowScoresPanel.getPanel().setVisibility(View.INVISIBLE);
				mShootOffPanel.getPanel().setVisibility(View.INVISIBLE);
				mSyncSettingsScreen.getLayout().setVisibility(View.INVISIBLE);
				break;

			case STATE_SHOOT_RECORD_PREP_SCREEN:

				mHomeScreen.getLayout().setVisibility(View.INVISIBLE);
				mShootRecordPrepScreen.getLayout().setVisibility(View.VISIBLE);
				mScoreSheetsView.setVisibility(View.INVISIBLE);
				mScoreSheetsView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mSignaturesView.setVisibility(View.INVISIBLE);
				mSignaturesView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mArcherDetailsPanel.getPanel().setVisibility(View.INVISIBLE);
				mArrowScoresPanel.getPanel().setVisibility(View.INVISIBLE);
				mShootOffPanel.getPanel().setVisibility(View.INVISIBLE);
				mSyncSettingsScreen.getLayout().setVisibility(View.INVISIBLE);
				break;

			case STATE_SCORE_SHEETS_SCREEN:

				mHomeScreen.getLayout().setVisibility(View.INVISIBLE);
				mShootRecordPrepScreen.getLayout().setVisibility(View.INVISIBLE);
				mScoreSheetsView.setVisibility(View.VISIBLE);
				mScoreSheetsView.getButtonsLayout().setVisibility(View.VISIBLE);
				mSignaturesView.setVisibility(View.INVISIBLE);
				mSignaturesView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mArcherDetailsPanel.getPanel().setVisibility(View.INVISIBLE);
				mArrowScoresPanel.getPanel().setVisibility(View.INVISIBLE);
				mShootOffPanel.getPanel().setVisibility(View.INVISIBLE);
				mSyncSettingsScreen.getLayout().setVisibility(View.INVISIBLE);

				// Redraws the sheets and rechecks the matchplay button rule each time this screen
				// is entered.
				mScoreSheetsView.invalidate();
				setSheetNavButtonEnabling();
				break;

			case STATE_ARCHER_DETAILS_INPUT_SCREEN:

				mHomeScreen.getLayout().setVisibility(View.INVISIBLE);
				mShootRecordPrepScreen.getLayout().setVisibility(View.INVISIBLE);
				// The sheets stay visible behind the input panels, but their buttons are hidden so
				// only the panel controls respond.
				mScoreSheetsView.setVisibility(View.VISIBLE);
				mScoreSheetsView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mSignaturesView.setVisibility(View.INVISIBLE);
				mSignaturesView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mArcherDetailsPanel.getPanel().setVisibility(View.VISIBLE);
				mArrowScoresPanel.getPanel().setVisibility(View.INVISIBLE);
				mShootOffPanel.getPanel().setVisibility(View.INVISIBLE);
				mSyncSettingsScreen.getLayout().setVisibility(View.INVISIBLE);
				break;

			case STATE_ARROW_SCORES_INPUT_SCREEN:

				mHomeScreen.getLayout().setVisibility(View.INVISIBLE);
				mShootRecordPrepScreen.getLayout().setVisibility(View.INVISIBLE);
				mScoreSheetsView.setVisibility(View.VISIBLE);
				mScoreSheetsView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mSignaturesView.setVisibility(View.INVISIBLE);
				mSignaturesView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mArcherDetailsPanel.getPanel().setVisibility(View.INVISIBLE);
				mArrowScoresPanel.getPanel().setVisibility(View.VISIBLE);
				mShootOffPanel.getPanel().setVisibility(View.INVISIBLE);
				mSyncSettingsScreen.getLayout().setVisibility(View.INVISIBLE);
				break;

			case STATE_SIGNATURES_INPUT_SCREEN:

				mHomeScreen.getLayout().setVisibility(View.INVISIBLE);
				mShootRecordPrepScreen.getLayout().setVisibility(View.INVISIBLE);
				mScoreSheetsView.setVisibility(View.INVISIBLE);
				mScoreSheetsView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mSignaturesView.setVisibility(View.VISIBLE);
				mSignaturesView.getButtonsLayout().setVisibility(View.VISIBLE);
				mArcherDetailsPanel.getPanel().setVisibility(View.INVISIBLE);
				mArrowScoresPanel.getPanel().setVisibility(View.INVISIBLE);
				mShootOffPanel.getPanel().setVisibility(View.INVISIBLE);
				mSyncSettingsScreen.getLayout().setVisibility(View.INVISIBLE);
				// The signatures view is redrawn each time it is shown, since back press frees its
				// bitmap and canvas when leaving.
				mSignaturesView.invalidate();
				break;

			case STATE_SHOOT_OFF_INPUT_SCREEN:

				mHomeScreen.getLayout().setVisibility(View.INVISIBLE);
				mShootRecordPrepScreen.getLayout().setVisibility(View.INVISIBLE);
				mScoreSheetsView.setVisibility(View.VISIBLE);
				mScoreSheetsView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mSignaturesView.setVisibility(View.INVISIBLE);
				mSignaturesView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mArcherDetailsPanel.getPanel().setVisibility(View.INVISIBLE);
				mArrowScoresPanel.getPanel().setVisibility(View.INVISIBLE);
				mShootOffPanel.getPanel().setVisibility(View.VISIBLE);
				mSyncSettingsScreen.getLayout().setVisibility(View.INVISIBLE);
				break;

			case STATE_SYNC_SETTINGS_SCREEN:

				mHomeScreen.getLayout().setVisibility(View.INVISIBLE);
				mShootRecordPrepScreen.getLayout().setVisibility(View.INVISIBLE);
				mScoreSheetsView.setVisibility(View.INVISIBLE);
				mScoreSheetsView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mSignaturesView.setVisibility(View.INVISIBLE);
				mSignaturesView.getButtonsLayout().setVisibility(View.INVISIBLE);
				mArcherDetailsPanel.getPanel().setVisibility(View.INVISIBLE);
				mArrowScoresPanel.getPanel().setVisibility(View.INVISIBLE);
				mShootOffPanel.getPanel().setVisibility(View.INVISIBLE);
				mSyncSettingsScreen.getLayout().setVisibility(View.VISIBLE);
				break;
				
			// An unknown state returns here, so neither mAppVisibleState nor any toast changes;
			// calling with 8 and some text leaves the screen exactly as it was.
			default:
				return;
		}

		mAppVisibleState = newState;

		// Passing null shows no toast; the text is shown only after a valid state change, using
		// the static application context.
		if (defaultStatusText != null)
		{
			Toast.makeText(mContext, defaultStatusText, Toast.LENGTH_LONG).show();
		}
	}

	public HomeScreen getHomeScreen()
	{
		return mHomeScreen;
	}

	public ScoreSheetsView getScoreSheetsView()
	{
		return mScoreSheetsView;
	}
}
