package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.view.MotionEvent;

public class TouchControl {

	private MainActivity mMainActivity;
	private ScoreSheetsView mScoreSheetsView;
	private SignaturesView mSignaturesView;
	private ArcherDetailsPanel mArcherDetailsPanel;
	private ArrowScoresPanel mArrowScoresPanel;
	private ShootOffPanel mShootOffPanel;
	private int lastXpos;
	private int lastYpos;


	//---------------------------------------------------------------------------------
	// ---TOUCH CONTROL CONSTRUCTOR
	//---------------------------------------------------------------------------------
	public TouchControl(Activity activity,ScoreSheetsView scoreSheetsView,SignaturesView signaturesView,ArcherDetailsPanel archerDetailsPanel,ArrowScoresPanel arrowScoresPanel,ShootOffPanel shootOffPanel) {

		mMainActivity = (MainActivity) activity;
		mScoreSheetsView = scoreSheetsView;
		mSignaturesView = signaturesView;
		mArcherDetailsPanel = archerDetailsPanel;
		mArrowScoresPanel = arrowScoresPanel;
		mShootOffPanel = shootOffPanel;

	}


	//---------------------------------------------------------------------------------
	// ---PROCESS TOUCH EVENTS IN SIGNATURES VIEW
	//---------------------------------------------------------------------------------
	public void signaturesViewTouched(MotionEvent event){

		int xPos = (int) event.getX();
		int yPos = (int) event.getY();

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Zeroing makes the first move compare against (0,0), so it is accepted unless it lies
			// within the threshold of the top-left corner.
			lastXpos = 0;
			lastYpos = 0;

			//If this is an initial touch then begin the drawing path by moving to the first point.
			SignaturesView.getSignaturePath().moveTo(xPos, yPos);
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) 
		{
			//If the distance between this point and the last is not more than 1% of the score sheet height then disregard it.
			int requiredDistanceInPixels = ScoreSheetsView.getScoreSheetScaledHeight()/100;
			// The test is per axis, not by true distance, and needs strictly more than the
			// threshold. With a scaled height of 1200 the threshold is 12 px; below 100 px integer
			// division makes it 0, so any change counts.
			if(Math.abs(xPos - lastXpos) > requiredDistanceInPixels || Math.abs(yPos - lastYpos) > requiredDistanceInPixels)
			{
				lastXpos = xPos;
				lastYpos = yPos;


				//Add on the other points stacked up on the historical event buffer to ensure we don't miss any intermediate positions.
				for (int i = 0; i < event.getHistorySize(); i++) 
				{
					int historicalX = (int) event.getHistoricalX(i);
					int historicalY = (int) event.getHistoricalY(i);

					SignaturesView.getSignaturePath().lineTo(historicalX, historicalY);
				}

				//Add the current touch point.
				SignaturesView.getSignaturePath().lineTo(xPos, yPos);
				//Invalidate will initiate an onDraw() to update the view with all line segments until now in the signaturePath.
				mSignaturesView.invalidate();
			}



		}
		else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// The whole shared path is reset, including earlier strokes.
			SignaturesView.getSignaturePath().reset();
		}

	}

	public void scoreSheetsViewTouched(MotionEvent event)
	{
		//Only respond to touches if we are on the score sheets screen (view state = 2) and we actually have an initialised shoot record.
		if(mMainActivity.getAppVisibleState()==2 && ShootRecordManager.isInitialised())
		{
			//Convert and store the x,y coordinates of the user touch event relative to the scoresheet view.
			int ActionIndex = event.getActionIndex();
			// Coordinates come from the pointer that caused the action. Secondary pointer actions
			// match neither DOWN nor UP, so they only clear the highlight.
			int xPos = (int)event.getX(ActionIndex);
			int yPos = (int)event.getY(ActionIndex);
			int actionMasked = event.getActionMasked();


			// The current sheet is fetched only after the isInitialised check above.
			ScoreSheet thisScoreSheet = ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet();
			// The highlight is cleared on every event and set again only on ACTION_DOWN inside a
			// box. Any move therefore removes it.
			mScoreSheetsView.getRedHighlightBox().setBox(false, 0, 0, 0, 0);

			// All four checks run independently. ACTION_UP opens a panel only if the finger is
			// lifted inside a box, whatever box was pressed.
			checkIfArcherDetailsBoxWasTouched(thisScoreSheet, xPos, yPos, actionMasked);
			checkIfAdistanceBoxWasTouched(thisScoreSheet, xPos, yPos, actionMasked);
			checkIfShootOffBoxWasTouched(thisScoreSheet, xPos, yPos, actionMasked);
			checkIfAsignatureBoxWasTouched(thisScoreSheet, xPos, yPos, actionMasked);

			mScoreSheetsView.invalidate();
		}

	}

	private void checkIfArcherDetailsBoxWasTouched(ScoreSheet thisScoreSheet,int xPos,int yPos,int actionMasked){

		//Check if the ARCHER DETAILS BOX (the top) was touched
		if(xPos > Dimensions.getLeftAndTopMargin(true) && xPos < Dimensions.getLeftAndTopMargin(true) + Dimensions.getWidthOfThisManyColumns(true, thisScoreSheet.getTargetAndDateColumnIndex()+2))
		{
			//If the touch Y coordinate is within this (top) section
			if(yPos < Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getRoundAndDateRowIndex(0)))
			{
				if(actionMasked == MotionEvent.ACTION_DOWN)
				{
					//show a RED outline to highlight the are you're about to edit.
					mScoreSheetsView.getRedHighlightBox().setBox(true, Dimensions.getLeftAndTopMargin(true), Dimensions.getLeftAndTopMargin(true),
							Dimensions.getLeftAndTopMargin(true) + Dimensions.getWidthOfThisManyColumns(true, thisScoreSheet.getTargetAndDateColumnIndex()+2), 
							Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getRoundAndDateRowIndex(0)));
				}
				else if(actionMasked == MotionEvent.ACTION_UP)
				{
					mArcherDetailsPanel.showPanel(thisScoreSheet,0,false,false);
				}
			}
			//If there are two archers and the touch Y coordinate is within the second archer's section
			else if( (thisScoreSheet.isMatchplayIndividuals() || thisScoreSheet.isMatchplayTeams()) && (yPos > Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getArcherNameRowIndex(1, 0)-2) &&
					yPos < Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getRoundAndDateRowIndex(1))))
			{

				if(actionMasked == MotionEvent.ACTION_DOWN)
				{
					//show a RED outline to highlight the are you're about to edit.
					mScoreSheetsView.getRedHighlightBox().setBox(true,Dimensions.getLeftAndTopMargin(true), Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getArcherNameRowIndex(1, 0)-2),
							Dimensions.getLeftAndTopMargin(true) + Dimensions.getWidthOfThisManyColumns(true, thisScoreSheet.getTargetAndDateColumnIndex()+2), 
							Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getRoundAndDateRowIndex(1)));
				}
				else if(actionMasked == MotionEvent.ACTION_UP)
				{
					mArcherDetailsPanel.showPanel(thisScoreSheet,1,false,false);
				}
			}
		}
	}

	private void checkIfAdistanceBoxWasTouched(ScoreSheet thisScoreSheet,int xPos,int yPos,int actionMasked){


		//If this is FIELD we need to allow a +1 row offset for the angle (degrees) row.
		int degreesOffsetRows = 0;

		if(thisScoreSheet.isField())
		{
			degreesOffsetRows = 1;
		}
		//Cycle through the distance tables looking for a touch at each of their locations
		for (int distance = 0; distance < thisScoreSheet.getNumDistances(); distance++) {
			//calculate the TOP and LEFT coords for this table in scaled pixels (taking int to account any previous tables).
			int top = Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getDistanceTopOffsetFromTopMargin(distance)+degreesOffsetRows);
			int left = Dimensions.getLeftAndTopMargin(true) + Dimensions.getWidthOfThisManyColumns(true, thisScoreSheet.getDistanceLeftOffsetFromLeftMargin(distance));

			// The box spans the end's arrows plus one column, and the distance's ends plus one
			// row.
			if(xPos > left && xPos < left + Dimensions.getWidthOfThisManyColumns(true, thisScoreSheet.getEndArrowsInDistance(distance)+1) && 
					yPos > top && yPos < top + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getEndsInDistance(distance)+1-degreesOffsetRows))
			{
				if(actionMasked == MotionEvent.ACTION_DOWN)
				{
					//show a RED outline to highlight the are you're about to edit.
					mScoreSheetsView.getRedHighlightBox().setBox(true, left, top, 
							left + Dimensions.getWidthOfThisManyColumns(true, thisScoreSheet.getEndArrowsInDistance(distance)+1), 
							top + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getEndsInDistance(distance)+1-degreesOffsetRows));
				}
				else if(actionMasked == MotionEvent.ACTION_UP)
				{
					//Open the ARROW SCORES panel for the touched distance.
					mArrowScoresPanel.showPanel(thisScoreSheet,distance);
				}
				// The first table containing the point wins; later distances are not checked.
				break;
			}
		}

	}


	private void checkIfShootOffBoxWasTouched(ScoreSheet thisScoreSheet,int xPos,int yPos,int actionMasked){

		//Check if the SHOOT OFF box was touched.
		//Should only be able to access the box if shoot off is required
		if(thisScoreSheet.isShootOffRequired())
		{
			//the top will be the top margin of the final table PLUS 2 further rows for the titles above it.
			int tableTop = Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getFinalTableTopOffsetFromTopMargin())+ Dimensions.getHeightOfThisManyRows(true, 2);
			int tableLeft = Dimensions.getLeftAndTopMargin(true) + Dimensions.getWidthOfThisManyColumns(true, thisScoreSheet.getWinningTeamColumnIndex());

			if(yPos > tableTop && yPos < tableTop + Dimensions.getHeightOfThisManyRows(true, 2) && 
					xPos > Dimensions.getMatchplayTotalsLeft(true) && 
					xPos < tableLeft)
			{
				if(actionMasked == MotionEvent.ACTION_DOWN)
				{
					//show a RED outline to highlight the area you're about to edit.
					mScoreSheetsView.getRedHighlightBox().setBox(true, Dimensions.getMatchplayTotalsLeft(true), tableTop,
							tableLeft, tableTop + Dimensions.getHeightOfThisManyRows(true, 2));
				}
				else if(actionMasked == MotionEvent.ACTION_UP)
				{

					mShootOffPanel.showPanel(thisScoreSheet);
				}

			}
		}
	}

	private void checkIfAsignatureBoxWasTouched(ScoreSheet thisScoreSheet,int xPos,int yPos,int actionMasked){

		//Check if the SIGNATURE box was touched.
		//the top will be the top margin of the final table PLUS the number of score tables + 3 further rows below it.
		int sigsTop = Dimensions.getLeftAndTopMargin(true) + 
				Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getFinalTableTopOffsetFromTopMargin())
				+ Dimensions.getHeightOfThisManyRows(true, thisScoreSheet.getNumDistances()+3);

		//If the touch position was somewhere in between the top of the signatures box and the bottom of it.
		if( (yPos > sigsTop) && (yPos < sigsTop + Dimensions.getSignaturesHeight(true) + Dimensions.getIndividualCellHeight(true)))
		{

			//Check for a touch in the top-left signature box
			if(xPos > Dimensions.getSignatureOneLeft(true) && xPos < Dimensions.getSignatureOneLeft(true) + Dimensions.getSignatureWidth(true))
			{
				if(actionMasked == MotionEvent.ACTION_DOWN)
				{
					//show a RED outline to highlight the area you're about to edit.
					mScoreSheetsView.getRedHighlightBox().setBox(true, Dimensions.getSignatureOneLeft(true), Dimensions.getSigsOffsetFromTopOfSigsBox(true) + sigsTop,
							Dimensions.getSignatureOneLeft(true) + Dimensions.getSignatureWidth(true) , Dimensions.getSigsOffsetFromTopOfSigsBox(true) + sigsTop + Dimensions.getSignaturesHeight(true));
				}
				else if(actionMasked == MotionEvent.ACTION_UP)
				{

					// 1 selects the left signature box and 2 the right one.
					mSignaturesView.showSignaturesView(thisScoreSheet,1);
				}
			}

			//Check for a touch in the top-right signature box.
			if(xPos > Dimensions.getSignatureTwoLeft(true) && xPos < Dimensions.getSignatureTwoLeft(true) + Dimensions.getSignatureWidth(true))
			{
				if(actionMasked == MotionEvent.ACTION_DOWN)
				{
					//show a RED outline to highlight the area you're about to edit.
					mScoreSheetsView.getRedHighlightBox().setBox(true, Dimensions.getSignatureTwoLeft(true), Dimensions.getSigsOffsetFromTopOfSigsBox(true) + sigsTop,
							Dimensions.getSignatureTwoLeft(true) + Dimensions.getSignatureWidth(true), Dimensions.getSigsOffsetFromTopOfSigsBox(true) + sigsTop + Dimensions.getSignaturesHeight(true));
				}
				else if(actionMasked == MotionEvent.ACTION_UP)
				{

					mSignaturesView.showSignaturesView(thisScoreSheet,2);
				}
			}
		}
	}

}
