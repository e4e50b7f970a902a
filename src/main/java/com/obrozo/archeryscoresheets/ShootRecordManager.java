package com.obrozo.archeryscoresheets;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the list of records and the active index in static fields, so every instance shares them.
 * Constructing a new manager empties that shared list and reloads it from storage.
 */
public class ShootRecordManager
{
	private MainActivity mMainActivity;
	private DataStorage mDataStorage;
	private static ArrayList<ShootRecord> mListOfShootRecords = new ArrayList<ShootRecord>();
	/**
	 * -1 means no record is active yet. isInitialised() tests for this before
	 * getCurrentShootRecord() may be used.
	 */
	private static int mActiveShootRecordIndex = -1;

	/**
	 * Constructor for the ShootRecordManager object
	 */
	public ShootRecordManager(Activity act)
	{
		mMainActivity = (MainActivity)act;
		mDataStorage = new DataStorage(this);
		clearListsOfRecordsAndSheets();

		// load data once at start-up
		mDataStorage.populateAllShootRecordsFromStorage();
	}

	/** private method to clear all Shoot Records and their contained ScoreSheets from the
	 * lists of records and sheets.  Iterates through the list and executes the
	 * method removeShootRecordFromList() which clears the ShootRecord's list of ScoreSheets.
	 */
	private void clearListsOfRecordsAndSheets()
	{
		// check there is something to clear to avoid null objects
		if (!mListOfShootRecords.isEmpty() && (mListOfShootRecords.get(0) != null))
		{
			// When a ShootRecord is removed using method removeShootRecordFromList(int) 
			// then all of that ShootRecords's ScoreSheets are also removed
			// so there is no need to iterate through the lists of sheets.
			for (int r = 0 ; r < mListOfShootRecords.size(); r++)
			{
				// Always removes index 0, because each removal shifts the remaining records down
				// one place.
				removeShootRecordFromList(0);
			}

			// check the lists have indeed been totally cleared
			if (!mListOfShootRecords.isEmpty())
			{
				mListOfShootRecords.clear();
			}
		}
	}

	/**
	 * @return the currently active Shoot Record object
	 */
	public static ShootRecord getCurrentShootRecord()
	{
		// Throws IndexOutOfBoundsException while the index is still -1 or lies past the end of the
		// list.
		return mListOfShootRecords.get(mActiveShootRecordIndex);
	}

	/**
	 * @return the index of the active Shoot Record object in the list of Shoot Records
	 */
	public static int getActiveShootRecordIndex()
	{
		return mActiveShootRecordIndex;
	}

	/**
	 * @return true if mActiveShootRecordIndex is initialised,
	 * i.e. a valid index and not the default starting -1
	 */
	public static boolean isInitialised()
	{
		return (mActiveShootRecordIndex >= 0);
	}

	/**
	 * @return List of Shoot Records in this manager
	 */
	public static ArrayList<ShootRecord> getListOfShootRecords()
	{
		// Returns the live static list itself, so callers that change it change the manager's
		// records.
		return mListOfShootRecords;
	}

	/**
	 * Creates a new Shoot Record with its ScoreSheets.
	 * Then inserts the new item in date and name order, in the correct
	 * position in the list of all Shoot Records. Then calls changeActiveShootRecord()
	 * and passes in the index at which the new record is inserted, to make that newly
	 * created record the current record.
	 * 
	 * @param name - the name for the new record
	 * @param date - the date string for the new record
	 * @param round - the round for the new record
	 * @param targets - string[] containing the target name for the ScoreSheet. If
	 *               it is a matchplay, then there will be two strings, representing
	 *               the two sides shooting against each other.
	 * @param numberOfSheets - the number of sheets to create for this shoot record
	 * @param distances - the distances for the sheets
	 * @param targetSize - the target face sizes for the sheets
	 * @param sheetType - the type of sheet to create
	 */
	public void insertNewShootRecordWithSheets(String name,
			                                String date,
			                                String round,
			                                String[] targets,
			                                int numberOfSheets,
			                                int[] distances,
			                                int[] targetSize,
			                                int sheetType)
	{
		int currNumRecords = mListOfShootRecords.size();

		// sort new ShootRecord by date and name combined, ignoring case
		int sortedRecordIndex;

		if (currNumRecords > 0)
		{
			// If no existing record sorts lower than the new one, the new record is appended at
			// the end.
			sortedRecordIndex = currNumRecords; // assume at end of list for now
			// Date and name are joined with no separator, so the date decides the order first and
			// the name only breaks ties.
			String dateNameCombined = date + name;
			for( int i = 0; i < currNumRecords; i++ )
			{
				// if the new record sorts after this record then this is the position to insert
				String currListRecordDateName = mListOfShootRecords.get( i ).getRecordDate() + mListOfShootRecords.get( i ).getRecordName();

				// Records are kept in descending order. The new record goes before the first
				// record whose key it exceeds. For example, with keys "2021b" and "2020a", a new
				// "2020z" lands at index 1. Equal keys place the new record after the existing
				// ones.
				if( dateNameCombined.compareToIgnoreCase(currListRecordDateName) > 0 )
				{
					sortedRecordIndex = i;
					break;
				}
			}
		}
		else 
		{
			// the list is empty so the new record goes in position zero
			sortedRecordIndex = 0;
		}

		// now insert the new record and its sheets into the correct position in the list of shoot records
		mListOfShootRecords.add(sortedRecordIndex, new ShootRecord(
					mMainActivity.getScoreSheetsView(), // <-- where the new sheets will be drawn
				    name, date, round, targets, numberOfSheets, distances, targetSize, sheetType));

		// set the newly inserted shootrecord as the currently active shootrecord
		changeActiveShootRecord(sortedRecordIndex);
	}

	/**
	 * Renames a Shoot Record
	 * 
	 * @param index - the index of the Shoot Record to be renamed within
	 *                the list of Shoot Records
	 * @param newName - the new name to set into the Shoot Record object
	 */
	public void renameShootRecord(int index, String newName)
	{
		ShootRecord recordToRename = mListOfShootRecords.get(index);

		String recordNameBeforeChange = recordToRename.getRecordName();
		String folderNameBeforeChange = recordToRename.getFolderNameForStorage();

		// The new name must be set first, because the new folder name is read back from the
		// record.
		recordToRename.setNewRecordName(newName);
		
		// attempt to change the folder name, if fail, revert new name back to old name and exit
		if (!DataStorage.renameShootRecordFolder(folderNameBeforeChange, recordToRename.getFolderNameForStorage()))
		{
			// Reverting on failure keeps the in-memory name in step with the folder that still
			// exists in storage.
			recordToRename.setNewRecordName(recordNameBeforeChange);
		}
	}

	/**
	 * Changes the activeShootRecordIndex. Used when users move from one shoot record to another
	 * and also when a shoot record is imported or created as it becomes active immediately.
	 * 
	 * @param index - the index of the shootRecord in the list of shootRecords
	 */
	public void changeActiveShootRecord( int index )
	{
		// The index is not range-checked here; callers must pass a position inside the list.
		mActiveShootRecordIndex = index;

		// redraw the score sheets view for the newly active record
		mMainActivity.getScoreSheetsView().invalidate();
	}

	/**
	 * Removes a Shoot Record and its score sheets
	 * 
	 * @param index - the index of the Shoot Record in the list of Shoot Records
	 */
	public static void removeShootRecordFromList(int index)
	{
		// deleting score sheets internally is just a case of removing the reference to the ScoreSheet in the list
		// and then as it is only referenced there it will get swept up by java's garbage collection
		mListOfShootRecords.get(index).getListOfScoreSheets().clear();
		mListOfShootRecords.remove(index);

		// if the deleted record was the active record
		if( mActiveShootRecordIndex == index )
		{
			// Removing the active record makes index 0 active. This also happens when the list is
			// now empty.
			mActiveShootRecordIndex = 0;
		}
		else if( mActiveShootRecordIndex > index )
		{
			// Records after the removed one shift down, so the index is decremented to stay on the
			// same record.
			mActiveShootRecordIndex--;
		}
	}

	/** 
	 * Compares the supplied values with all values of all ShootRecord objects in the
	 * list of records. If name, date and targets are all the same it returns true, 
	 * indicating that the values supplied are not unique.
	 * @param name
	 * @param date
	 * @param targets
	 * @return boolean - true if given items are not unique, false if they are unique
	 */
	public static boolean shootRecordNameDateTargetNotUnique(String name, String date, String[] targets)
	{	
		boolean targetMatch;

		// search to check whether name already exists
		for(int recordIndex = 0 ; recordIndex < mListOfShootRecords.size() ; recordIndex++)
		{
			ShootRecord record = mListOfShootRecords.get( recordIndex );
			targetMatch = false;

			// matchplay records have two targets, which may match in either order
			if ( record.getListOfScoreSheets().get( 0 ).isMatchplayIndividuals() ||
					record.getListOfScoreSheets().get( 0 ).isMatchplayTeams() )
			{
				// for matchplay the target name arrays for both old and new sheet have two elements
				if(
					(
						record.getRecordTargets()[0].equalsIgnoreCase(targets[0]) &&
						record.getRecordTargets()[1].equalsIgnoreCase(targets[1])
					) 
					||
					(
						record.getRecordTargets()[0].equalsIgnoreCase(targets[1]) &&
						record.getRecordTargets()[1].equalsIgnoreCase(targets[0])
					)
				  )
				{
					targetMatch = true;
				}
			}
			else if( record.getRecordTargets()[0].equalsIgnoreCase(targets[0]) )
			{
				// the target matches that of this record
				targetMatch = true;
			}

			// All three comparisons ignore case, so names that differ only in case count as
			// duplicates.
			if( targetMatch && record.getRecordName().equalsIgnoreCase(name) && record.getRecordDate().equalsIgnoreCase(date) )
			{
				return true; // given items are not unique, found a match of name and target and date
			}
		}
		return false; // given items are unique, no match found
	}

}
