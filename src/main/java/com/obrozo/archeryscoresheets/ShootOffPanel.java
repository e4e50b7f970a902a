/*
 * Drives the shoot-off and closest-to-centre input panel for the score sheet being edited. The
 * constructor looks up every widget in the activity's layout and then attaches click listeners, so
 * that layout must already be set when it runs. showPanel copies the given sheet's shoot-off ticks
 * and closest-to-centre team into the widgets. Each click then writes straight back to the current
 * sheet of the current ShootRecordManager record and asks ScoreSheetsView to redraw. The Done
 * button switches the visible app state and saves all sheets.
 */
package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShootOffPanel
{
	/**
	 * Cast from the constructor's Activity and used to switch the visible app state.
	 */
	private MainActivity mMainActivity;
	private ScoreSheetsView mScoreSheetsView;
	
	private LinearLayout mShootOffInputPanel;
	
	private Button mDoneButton;
	
	private TextView[] mTeamLabels = new TextView[2];;
	/**
	 * Indexed [team][archer], with team 0 or 1 and archer 0 to 2; the labels and tickboxes share
	 * this indexing, which matches the team and archer arguments passed to ScoreSheet.setShootOff.
	 */
	private TextView[][] mShootOffLabelsTeamXarcher = new TextView[2][3];
	private CheckBox[][] mShootOffTickboxesTeamXarcher = new CheckBox[2][3];
	
	/**
	 * One box per team; the listeners below keep the two in step so that a click leaves exactly
	 * one ticked.
	 */
	private CheckBox[] mCTCtickboxes = new CheckBox[2];
	
    public ShootOffPanel(Activity activity, ScoreSheetsView scoreSheetsView)
    {
        mMainActivity = (MainActivity) activity;
        mScoreSheetsView = scoreSheetsView;

        mShootOffInputPanel = (LinearLayout) activity.findViewById(R.id.shoot_off_input_panel);
        
        mDoneButton = (Button) activity.findViewById(R.id.button_done_shoot_off);
        
		mTeamLabels[0] = (TextView) activity.findViewById(R.id.label_shoot_off_team_one);
        mTeamLabels[1] = (TextView) activity.findViewById(R.id.label_shoot_off_team_two);
        
        mShootOffLabelsTeamXarcher[0][0] = (TextView) activity.findViewById(R.id.label_shoot_off_team_one_archer_one);
        mShootOffLabelsTeamXarcher[0][1] = (TextView) activity.findViewById(R.id.label_shoot_off_team_one_archer_two);
        mShootOffLabelsTeamXarcher[0][2] = (TextView) activity.findViewById(R.id.label_shoot_off_team_one_archer_three);
        
        mShootOffLabelsTeamXarcher[1][0] = (TextView) activity.findViewById(R.id.label_shoot_off_team_two_archer_one);
        mShootOffLabelsTeamXarcher[1][1] = (TextView) activity.findViewById(R.id.label_shoot_off_team_two_archer_two);
        mShootOffLabelsTeamXarcher[1][2] = (TextView) activity.findViewById(R.id.label_shoot_off_team_two_archer_three);
        
        mShootOffTickboxesTeamXarcher[0][0] = (CheckBox) activity.findViewById(R.id.tb_shoot_off_team_one_archer_one);
        mShootOffTickboxesTeamXarcher[0][1] = (CheckBox) activity.findViewById(R.id.tb_shoot_off_team_one_archer_two);
        mShootOffTickboxesTeamXarcher[0][2] = (CheckBox) activity.findViewById(R.id.tb_shoot_off_team_one_archer_three);
        
        mShootOffTickboxesTeamXarcher[1][0] = (CheckBox) activity.findViewById(R.id.tb_shoot_off_team_two_archer_one);
        mShootOffTickboxesTeamXarcher[1][1] = (CheckBox) activity.findViewById(R.id.tb_shoot_off_team_two_archer_two);
        mShootOffTickboxesTeamXarcher[1][2] = (CheckBox) activity.findViewById(R.id.tb_shoot_off_team_two_archer_three);
        
        mCTCtickboxes[0] = (CheckBox) activity.findViewById(R.id.tb_ctc_team_one);
        mCTCtickboxes[1] = (CheckBox) activity.findViewById(R.id.tb_ctc_team_two);
        
        // Must run after all the lookups above, since every listener is attached to a widget found
        // there.
        initialiseShootOffPanelListeners();
    }

    /**
     * Each tickbox gets its own listener with its team and archer indices fixed in the call, e.g.
     * the box at [1][2] calls setShootOff(checked, 1, 2, true).
     */
    private void initialiseShootOffPanelListeners()
    {
    	mShootOffTickboxesTeamXarcher[0][0].setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		// A click before a record is loaded only toggles the box itself and changes no
        		// sheet.
        		if(ShootRecordManager.isInitialised()) 
        		{
	        		ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().setShootOff(((CheckBox) v).isChecked(), 0, 0, true);
	        		// Redraw so the sheet view shows the new shoot-off mark.
	        		mScoreSheetsView.invalidate();
        		}
        	}
        });
        
        mShootOffTickboxesTeamXarcher[0][1].setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if(ShootRecordManager.isInitialised()) 
        		{
	        		ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().setShootOff(((CheckBox) v).isChecked(), 0, 1, true);
	        		mScoreSheetsView.invalidate();
        		}
        	}
        });
        
        mShootOffTickboxesTeamXarcher[0][2].setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if(ShootRecordManager.isInitialised()) 
        		{
	        		ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().setShootOff(((CheckBox) v).isChecked(), 0, 2, true);
	        		mScoreSheetsView.invalidate();
        		}
        	}
        });
    	
        
        mShootOffTickboxesTeamXarcher[1][0].setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if(ShootRecordManager.isInitialised()) 
        		{
	        		ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().setShootOff(((CheckBox) v).isChecked(), 1, 0, true);
	        		mScoreSheetsView.invalidate();
        		}
        	}
        });
        
        mShootOffTickboxesTeamXarcher[1][1].setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if(ShootRecordManager.isInitialised()) 
        		{
	        		ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().setShootOff(((CheckBox) v).isChecked(), 1, 1, true);
	        		mScoreSheetsView.invalidate();
        		}
        	}
        });
        
        mShootOffTickboxesTeamXarcher[1][2].setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if(ShootRecordManager.isInitialised()) 
        		{
	        		ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet().setShootOff(((CheckBox) v).isChecked(), 1, 2, true);
	        		mScoreSheetsView.invalidate();
        		}
        	}
        });
    	
    	
    	
    	// Ticking one team's box gives closest-to-centre to that team and unticks the other;
    	// unticking it hands the mark to the other team and ticks that box instead, so the sheet
    	// always names one of the two teams.
    	mCTCtickboxes[0].setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if(ShootRecordManager.isInitialised()) 
        		{
        			ScoreSheet sheet = ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet();
        			
        			if(((CheckBox) v).isChecked())
        			{
        				sheet.setTeamIndexClosestToCentre(0, true);
        				// setChecked does not fire the other box's click listener, so the sheet is
        				// written only once per click.
        				mCTCtickboxes[1].setChecked(false);
        			}
        			else
        			{
        				sheet.setTeamIndexClosestToCentre(1, true);
        				mCTCtickboxes[1].setChecked(true);
        			}
        			
        			mScoreSheetsView.invalidate();
        		}
        	}
        });
        
        // Mirror of the team-one listener with the indices swapped.
        mCTCtickboxes[1].setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if(ShootRecordManager.isInitialised()) 
        		{
        			ScoreSheet sheet = ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet();
        			
        			if(((CheckBox) v).isChecked())
        			{
        				sheet.setTeamIndexClosestToCentre(1, true);
        				mCTCtickboxes[0].setChecked(false);
        			}
        			else
        			{
        				sheet.setTeamIndexClosestToCentre(0, true);
        				mCTCtickboxes[0].setChecked(true);
        			}
        			
        			mScoreSheetsView.invalidate();
        		}
        	}
        });
        
    	
    	mDoneButton.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		// Unlike the tickbox listeners, this one does not check
        		// ShootRecordManager.isInitialised() before switching state and saving.
        		mMainActivity.setAppVisibleState(2, null);
        		DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();
        	}
        });
    }

    /**
     * Fills the panel from sheet, which must be non-null; when no record is loaded it does nothing
     * at all, not even the state switch.
     */
    public void showPanel(ScoreSheet sheet)
    {
    	if(ShootRecordManager.isInitialised())
		{
			mMainActivity.setAppVisibleState(6, null);
			
			for(int team=0; team<2; team++)
			{
				// Individual matchplay heads each side with an archer number, every other sheet
				// with a team number.
				if(sheet.isMatchplayIndividuals()) 
				{
					mTeamLabels[team].setText("Shoot-Off Archer " + Integer.toString(team+1));
				}
				else
				{
					mTeamLabels[team].setText("Shoot-Off Team " + Integer.toString(team+1));
				}
				
				// Three slots per team, and slots at or beyond getNumArchersPerTeam are hidden.
				// With two archers, slots 0 and 1 show label and box while slot 2 is hidden; with
				// one archer, only the box in slot 0 shows, without its per-archer label.
				for(int archer=0; archer<3; archer++)
				{
					if(archer < sheet.getNumArchersPerTeam())
					{
						if(sheet.getNumArchersPerTeam() == 1)
						{
							mShootOffLabelsTeamXarcher[team][archer].setVisibility(View.GONE);
						}
						else
						{
							mShootOffLabelsTeamXarcher[team][archer].setVisibility(View.VISIBLE);
						}
						
						mShootOffTickboxesTeamXarcher[team][archer].setVisibility(View.VISIBLE);
						// Restore the stored tick so reopening the panel shows earlier entries.
						mShootOffTickboxesTeamXarcher[team][archer].setChecked(sheet.getShootOff(team, archer));
					}
					else
					{
						mShootOffLabelsTeamXarcher[team][archer].setVisibility(View.GONE);
						mShootOffTickboxesTeamXarcher[team][archer].setVisibility(View.GONE);
					}
				}
				
				// If the stored index is neither 0 nor 1, both boxes end up unticked.
				if(sheet.getTeamIndexClosestToCentre() == team)
				{
					mCTCtickboxes[team].setChecked(true);
				}
				else
				{
					mCTCtickboxes[team].setChecked(false);
				}
			}
		}
    }

    public LinearLayout getPanel()
    {
    	return mShootOffInputPanel;
    }
}
