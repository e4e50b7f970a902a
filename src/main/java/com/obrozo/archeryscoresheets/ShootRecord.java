/*
 * Holds one shoot record: its name, date, round, targets and sheet type, plus an ordered list of
 * ScoreSheets with one of them active. Edits to record-level fields such as the round and target
 * are pushed down to the sheets, and every change of active sheet asks ScoreSheetsView to redraw.
 * Reordering and conversion first delete the record's stored file through DataStorage, then change
 * the list, then save everything again. The sheet type index also picks the asset names for the
 * background image and spreadsheet template, and it ends the storage folder name.
 */
package com.obrozo.archeryscoresheets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShootRecord
{
	private ScoreSheetsView mScoreSheetsView;
	
	private String mShootRecordName = "";
	private String mShootRecordDate = "";
	private String mShootRecordRound = " ";
	private String[] mShootRecordTargets = {" " , " "};
	/**
	 * Kept equal to the list size by insertAdditionalScoreSheet and removeScoreSheetFromList; the
	 * loops below run up to this count rather than the list size.
	 */
	private int mNumSheets;
	
	/**
	 * Index understood by getSheetTypeStringFromIndex, 0 to 39 for known types.
	 */
	private int mScoreSheetTypeIndex;
	
	private ArrayList<ScoreSheet> mListOfScoreSheets = new ArrayList<ScoreSheet>();
	/**
	 * Position in mListOfScoreSheets of the sheet being shown and edited.
	 */
	private int mActiveScoreSheetIndex = 0;

	public ShootRecord(ScoreSheetsView scoreSheetsView, String recordName, String recordDate, String recordRound, String[] recordTargets, int numSheets, int[] metricDistances, int[] faceSizes, int scoreSheetTypeIndex)
	{
		mScoreSheetsView = scoreSheetsView;
		
		mShootRecordName = recordName;
		mShootRecordDate = recordDate;
		mShootRecordRound = recordRound;
		mShootRecordTargets = recordTargets;
		mNumSheets = numSheets;
		mScoreSheetTypeIndex = scoreSheetTypeIndex;
		
		// Each sheet is told its position i in the record.
		for(int i=0; i<mNumSheets; i++)
		{
			mListOfScoreSheets.add(new ScoreSheet(mScoreSheetTypeIndex, mShootRecordDate, mShootRecordRound, mShootRecordTargets, metricDistances, faceSizes, i));
		}
		
		// Start on the first sheet and trigger the first redraw.
		changeActiveScoreSheet(0);
	}
	
	public void insertAdditionalScoreSheet()
	{
		mNumSheets++;
		// The new sheet gets index mNumSheets-1, e.g. 3 when a fourth sheet is added, and no
		// distances or face sizes of its own.
		mListOfScoreSheets.add(new ScoreSheet(mScoreSheetTypeIndex, mShootRecordDate, mShootRecordRound, mShootRecordTargets, null, null, mNumSheets-1));
		// Must become active before the copying below, since those setters reach it through
		// getCurrentScoreSheet.
		changeActiveScoreSheet(mNumSheets-1);
		
		//Duplicate club name, distances and face sizes from the first sheet
		ScoreSheet priorScoreSheet = mListOfScoreSheets.get(0);
		
		getCurrentScoreSheet().setClubName(priorScoreSheet.getClubName(0), 0, true);
		
		// Sheet 0 is the source even when another sheet was active before the insert.
		int numDistances = priorScoreSheet.getNumDistances();
		
		for(int i=0; i<numDistances; i++)
		{
			getCurrentScoreSheet().setDistanceMeters(i, priorScoreSheet.getDistanceMeters(i), true);
			getCurrentScoreSheet().setFaceSize(i, priorScoreSheet.getFaceSize(i), true);
		}
	}
	
	public ArrayList<ScoreSheet> getListOfScoreSheets()
	{
		return mListOfScoreSheets;
	}
	
	public ScoreSheet getCurrentScoreSheet()
	{
		return mListOfScoreSheets.get(mActiveScoreSheetIndex);
	}
	
	public int getActiveScoreSheetIndex()
	{
		return mActiveScoreSheetIndex;
	}
	
	public void changeActiveScoreSheet(int newIndex)
	{
		mActiveScoreSheetIndex = newIndex;
        
		mScoreSheetsView.invalidate();
	}
	
	public int getNextScoreSheetIndex()
	{
		// Wraps around: with three sheets, the next index after 2 is 0.
		if(mActiveScoreSheetIndex < mListOfScoreSheets.size()-1)
		{
			return mActiveScoreSheetIndex+1;
		}
		else
		{
			return 0;
		}
	}
	
	public int getPreviousScoreSheetIndex()
	{
		// Wraps around: with three sheets, the index before 0 is 2.
		if(mActiveScoreSheetIndex > 0)
		{
			return mActiveScoreSheetIndex-1;
		}
		else
		{
			return mListOfScoreSheets.size()-1;
		}
	}
	
	public void goToNextScoreSheet() {
		changeActiveScoreSheet(getNextScoreSheetIndex());
	}
	
	public void goToPreviousScoreSheet() {
		changeActiveScoreSheet(getPreviousScoreSheetIndex());
	}
	
	public void removeScoreSheetFromList(int indexToRemove)
	{
		if(mListOfScoreSheets.size()>1) //Need at least one other scoresheet in list!
		{
			// Indexes outside the list are ignored without any change.
			if(indexToRemove>=0 && indexToRemove<mListOfScoreSheets.size())
			{
				// Release the removed sheet's signature bitmaps before it leaves the list.
				if(mListOfScoreSheets.get(indexToRemove).getSignatureOne() != null) mListOfScoreSheets.get(indexToRemove).getSignatureOne().recycle();
				if(mListOfScoreSheets.get(indexToRemove).getSignatureTwo() != null) mListOfScoreSheets.get(indexToRemove).getSignatureTwo().recycle();

				mListOfScoreSheets.remove(indexToRemove);

				mNumSheets--;

				// Sheets after the removed one shift down by one place, and every remaining sheet
				// is flagged dirty.
				for(int i=0; i<mNumSheets; i++)
				{
					mListOfScoreSheets.get(i).setDirtyFlag();
				}

				// The active index resets to 0 even if another sheet was showing, which also keeps
				// it in range after the list shrinks.
				changeActiveScoreSheet(0);
			}
		}
	}
	
	public String getRecordName()
	{
		return mShootRecordName;
	}
	
	public void setNewRecordName(String newName)
	{
		mShootRecordName = newName;
	}
	
	public String getRecordDate()
	{
		return mShootRecordDate;
	}
	
	public String getRecordRound()
	{
		return mShootRecordRound;
	}
	
	public void setNewRoundName(String newRoundName)
	{
		mShootRecordRound = newRoundName;
		
		// The record and all its sheets end up sharing the new round name.
		for(int i=0; i<mNumSheets; i++)
		{
			mListOfScoreSheets.get(i).setRoundName(newRoundName, true);
		}
	}
	
	public String[] getRecordTargets()
	{
		return mShootRecordTargets;
	}
	
	public void setNewTarget(String newTargetName) //Only forward target one
	{
		mShootRecordTargets[0] = newTargetName;
		
		// mShootRecordTargets[0] is updated before this check, so the record keeps the new name
		// even when the sheets are skipped.
		if(mListOfScoreSheets.get(0).isMatchplayIndividuals() || mListOfScoreSheets.get(0).isMatchplayTeams() || mListOfScoreSheets.get(0).isField()) return; //Change target location not supported here!
		
		for(int i=0; i<mNumSheets; i++)
		{
			mListOfScoreSheets.get(i).setTargetNumber(newTargetName, 0, true);
		}
	}
	
	public int getScoreSheetType()
	{
		return mScoreSheetTypeIndex;
	}
	
	public void convertSheetsToAlternativeType()
	{
		// The first sheet decides the alternative type for the whole record, and -1 means it has
		// none.
		int newScoreSheetTypeIndex = mListOfScoreSheets.get(0).getAlternativeSheetType(mScoreSheetTypeIndex);
		
		if(newScoreSheetTypeIndex == -1) return; //Do not support conversion here
		
		// Conversion happens only if the old stored file was deleted, but the save below runs in
		// both cases.
		if(DataStorage.deleteShootRecordFromStorage(ShootRecordManager.getActiveShootRecordIndex(), false)) //Delete old file first
		{
			mScoreSheetTypeIndex = newScoreSheetTypeIndex;
			
			for(int i=0; i<mNumSheets; i++)
			{
				mListOfScoreSheets.get(i).convertToAlternativeSheetType();
			}
			
			mScoreSheetsView.invalidate();
		}
		
		DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();
	}
	
	public void moveCurrentSheetDownTheOrder()
	{
		if(mNumSheets >= 2)
		{
			if(DataStorage.deleteShootRecordFromStorage(ShootRecordManager.getActiveShootRecordIndex(), false)) //Delete old file first
			{
				int oldIndex = getActiveScoreSheetIndex();
				// Uses the wrapping next index, so the last sheet swaps with the first: with three
				// sheets and sheet 2 active, sheets 2 and 0 swap and 0 becomes active.
				int newIndex = getNextScoreSheetIndex();
				
				ScoreSheet sheet1 = getCurrentScoreSheet();
				ScoreSheet sheet2 = mListOfScoreSheets.get(newIndex);
				
				mListOfScoreSheets.set(oldIndex, sheet2);
				mListOfScoreSheets.set(newIndex, sheet1);
				
				for(int i=0; i<mNumSheets; i++)
				{
					mListOfScoreSheets.get(i).setDirtyFlag();
				}
				
				// The moved sheet stays active at its new position.
				changeActiveScoreSheet(newIndex);
			}

			DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();
		}
	}
	
	/**
	 * order[i] is the new position of the sheet now at i, and it should hold each index once: with
	 * sheets A, B, C and order {2, 0, 1} the list becomes B, C, A. A length mismatch leaves the
	 * list unchanged.
	 */
	public void rearrangeSheetsIntoThisOrder(int[] order)
	{
		if(order.length != mNumSheets) return;
		
		// Snapshot first, because set overwrites slots that later steps still need to read.
		ScoreSheet[] storedSheets = new ScoreSheet[mNumSheets];
		
		for(int i=0; i<mNumSheets; i++)
		{
			storedSheets[i] = mListOfScoreSheets.get(i);
		}
		
		for(int i=0; i<mNumSheets; i++)
		{
			mListOfScoreSheets.set(order[i], storedSheets[i]);
		}
	}
	
	public int getNumSheetsInRecord()
	{
		return mNumSheets;
	}
	
	/**
	 * Returns null when no context is available or the asset cannot be opened.
	 */
	public Bitmap getDecodedUnscaledBackgroundImage()
	{
		Bitmap unscaledBitmap = null;
		
		if(MainActivity.mContext != null) //Prevent crash if mContext is not available
		{
			try 
			{
				// Asset name is the sheet type string plus .png.
				InputStream inStream = MainActivity.mContext.getAssets().open(getSheetTypeStringFromIndex(mScoreSheetTypeIndex) + ".png");
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 stores 16 bits per pixel with no alpha, half the memory of the default
				// ARGB_8888.
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				unscaledBitmap = BitmapFactory.decodeStream(inStream, null, options);
			}
			catch(IOException e) {}
		}
		
		return unscaledBitmap;
	}
	
	/**
	 * Opens the type's .xls asset and hands the open stream to the caller, or null if it could not
	 * be opened.
	 */
	public InputStream getExcelScoreSheetTemplate()
	{
		InputStream inStream = null;
		
		try 
		{
			inStream = MainActivity.mContext.getAssets().open(getSheetTypeStringFromIndex(mScoreSheetTypeIndex) + ".xls");
		} 
		catch (IOException e) {}
		
		return inStream;
	}
	
	public void autoCompleteAllScoreSheetDistancesAndSigs()
	{
		for(int i=0; i<mNumSheets; i++)
		{
			mListOfScoreSheets.get(i).autoCompleteWithDummyData();
		}
	}
	
	/**
	 * Joins date, record name, target, round and sheet type with triple underscores. For example,
	 * date D, name Club, targets 5 and 6, round R on a type 37 sheet gives
	 * D___Club___Target5and6___RoundR___MatchplayTeams, and field sheets write StartingTarget
	 * instead of Target.
	 */
	public String getFolderNameForStorage()
	{
		String targetTwo = "";
		// The second target appears only for matchplay sheets, and all the checks here look at the
		// active sheet.
		if(getCurrentScoreSheet().isMatchplayIndividuals() || getCurrentScoreSheet().isMatchplayTeams()) targetTwo = "and" + mShootRecordTargets[1];
		String fromFieldTarget = "";
		if(getCurrentScoreSheet().isField()) fromFieldTarget = "Starting";
		
		String folderName = mShootRecordDate + "___" + mShootRecordName + "___" + fromFieldTarget + "Target" + mShootRecordTargets[0] + targetTwo + "___Round" + mShootRecordRound + "___" + getSheetTypeStringFromIndex(mScoreSheetTypeIndex);
		
		return folderName;
	}
	
	/**
	 * Maps the type index to the base name used for assets and the storage folder; indices outside
	 * 0 to 39 yield UnknownType.
	 */
	public static String getSheetTypeStringFromIndex(int typeIndex)
	{
		switch(typeIndex)
		{
		case 0: return "FITAoutdoor60arrows6perEnd";
		case 1: return "FITAoutdoor72arrows6perEnd";
		case 2: return "FITAoutdoor72arrows3perEnd";
		case 3: return "FITAoutdoor90arrows6perEnd";
		case 4: return "FITAoutdoor120arrows6perEnd";
		case 5: return "FITAoutdoor144arrows6perEnd";
		case 6: return "FITAoutdoor144arrowsComp";
		case 7: return "FITAoutdoor72arrows6perEnd4dist";
		case 8: return "FITAindoor30arrows3perEnd";
		case 9: return "FITAindoor60arrows3perEnd";
		case 10: return "GNASimperial144arrows";
		case 11: return "GNASimperial108arrows";
		case 12: return "GNASimperial96arrows";
		case 13: return "GNASimperial90arrows";
		case 14: return "GNASimperial84arrows";
		case 15: return "GNASimperial72arrows";
		case 16: return "GNASimperial48arrows";
		case 17: return "GNASmetric144arrowsComp";
		case 18: return "GNASmetric144arrows6perEnd";
		case 19: return "GNASmetric72arrowsComp";
		case 20: return "GNASmetric72arrows6perEnd4dist";
		case 21: return "GNASmetric72arrows6perEnd2dist";
		case 22: return "GNASmetric72arrows3perEnd";
		case 23: return "GNASmetric36arrows6perEnd";
		case 24: return "GNASmetric36arrows3perEnd";
		case 25: return "GNASindoor30arrows10zone";
		case 26: return "GNASindoor60arrows10zone";
		case 27: return "GNASindoor60arrows10zone1dist";
		case 28: return "GNASindoor72arrows10zone";
		case 29: return "GNASindoor60arrows5zone";
		case 30: return "CloutSingle5zone";
		case 31: return "CloutDouble5zone";
		case 32: return "CloutSingle10zone";
		case 33: return "CloutDouble10zone";
		case 34: return "MatchplayIndividualWithSets";
		case 35: return "MatchplayIndividualNoSets";
		case 36: return "MatchplayMixedTeams";
		case 37: return "MatchplayTeams";
		case 38: return "MarkedFITAfield24targets";
		case 39: return "UnmarkedFITAfield24targets";
		}
        
		return "UnknownType";
	}
}
