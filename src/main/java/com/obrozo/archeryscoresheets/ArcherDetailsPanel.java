package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Manages the 'Archer Details' panel and all functions relating to that panel.
 */
public class ArcherDetailsPanel {
    
    
    private MainActivity mMainActivity;
    private ScoreSheetsView mScoreSheetsView;
    
    private EditText mTeamNameEditText;
    private EditText mArcherNameEditText;
    private EditText mArcherSurnameEditText;
    private EditText mArcherName2EditText;
    private EditText mArcherSurname2EditText;
    private EditText mArcherName3EditText;
    private EditText mArcherSurname3EditText;
    private EditText mArcherClubEditText;
    private EditText mArcherTargetEditText;
    private EditText mArcherRoundEditText;
    private ListView mArcherMaleFemaleListView;
    private ListView mArcherAgeGroupListView;
    private ListView mArcherBowTypeListView;
    private ListView mArcherBowTypeFieldListView;
    private ListView mArcherPegColourListView;
    
    private LinearLayout mArcherDetailsInputPanel;
    private LinearLayout mArcherTargetLayout;
    private LinearLayout mArcherRoundLayout;
    
    private Button mCloseArcherDetailsPanelButton;
    
    /**
     * Static, so every instance of this panel shares one team index. showPanel sets it and the
     * test branch of applyFields overwrites it. Every apply method writes to whichever team it
     * holds at the time of the call.
     */
    private static int mTeamIndex = 0;
    
    private boolean mAddingExtraSheet = false;
    
    
    
    /**
     * Constructs a new instance of the ArcherDetailsPanel class.
     * @param activity Activity instance of the calling activity.
     * @param scoreSheetsView ScoreSheetsView instance to use.
     */
    public ArcherDetailsPanel(Activity activity, ScoreSheetsView scoreSheetsView) {
        // The cast needs the calling activity to be a MainActivity; any other activity throws
        // ClassCastException here.
        mMainActivity = (MainActivity)activity;
        mScoreSheetsView = scoreSheetsView;
        
        mArcherDetailsInputPanel =
                (LinearLayout)activity.findViewById(R.id.archer_details_entry_panel);
        mTeamNameEditText = (EditText)activity.findViewById(R.id.edit_team_name);
        mArcherNameEditText =
                (EditText)activity.findViewById(R.id.edit_archer_name);
        mArcherSurnameEditText =
                (EditText)activity.findViewById(R.id.edit_archer_surname);
        mArcherName2EditText =
                (EditText)activity.findViewById(R.id.edit_archer_two_name);
        mArcherSurname2EditText =
                (EditText)activity.findViewById(R.id.edit_archer_two_surname);
        mArcherName3EditText =
                (EditText)activity.findViewById(R.id.edit_archer_three_name);
        mArcherSurname3EditText =
                (EditText)activity.findViewById(R.id.edit_archer_three_surname);
        mArcherClubEditText =
                (EditText)activity.findViewById(R.id.edit_archer_club);
        mArcherTargetLayout = (LinearLayout)activity.findViewById(
                R.id.linearlayout_archer_target);
        mArcherTargetEditText = (EditText)activity.findViewById(R.id.edit_archer_target);
        mArcherRoundLayout = (LinearLayout)activity.findViewById(
                R.id.linearlayout_archer_round);
        mArcherRoundEditText = (EditText)activity.findViewById(R.id.edit_archer_round);
        mArcherMaleFemaleListView =
                (ListView)activity.findViewById(R.id.archer_malefemale_list_view);
        mArcherAgeGroupListView =
                (ListView)activity.findViewById(R.id.archer_experience_list_view);
        mArcherBowTypeListView =
                (ListView)activity.findViewById(R.id.archer_bowtype_list_view);
        mArcherBowTypeFieldListView =
                (ListView)activity.findViewById(R.id.archer_bowtype_field_list_view);
        mArcherPegColourListView =
                (ListView)activity.findViewById(R.id.archer_pegcolour_list_view);
        mCloseArcherDetailsPanelButton =
                (Button)activity.findViewById(R.id.button_done_entering_archer_details);
        
        // Archer 'sex' selection list view.
        ArrayAdapter<String> maleFemaleAdapter;
        // All five lists use the same checkable row layout. The apply methods cast each row view
        // to CheckedTextView, so this layout's root must be one.
        maleFemaleAdapter =
                new ArrayAdapter<String>(MainActivity.mContext,
                        R.layout.listview_checkableitemlayout,
                        MainActivity.mContext.getResources().
                                getStringArray(R.array.malefemale_options));
        mArcherMaleFemaleListView.setAdapter(maleFemaleAdapter);
        // Archer age group selection list view.
        ArrayAdapter<String> ageGroupAdapter;
        ageGroupAdapter =
                new ArrayAdapter<String>(MainActivity.mContext,
                        R.layout.listview_checkableitemlayout,
                        MainActivity.mContext.getResources().
                                getStringArray(R.array.age_options));
        mArcherAgeGroupListView.setAdapter(ageGroupAdapter);
        // Archer bow type selection list view (non-field).
        ArrayAdapter<String> bowTypeAdapter;
        bowTypeAdapter =
                new ArrayAdapter<String>(MainActivity.mContext,
                        R.layout.listview_checkableitemlayout,
                        MainActivity.mContext.getResources().
                                getStringArray(R.array.bowtype_options));
        mArcherBowTypeListView.setAdapter(bowTypeAdapter);
        // Archer bow type selection list view (field).
        ArrayAdapter<String> bowTypeFieldAdapter;
        bowTypeFieldAdapter =
                new ArrayAdapter<String>(MainActivity.mContext,
                        R.layout.listview_checkableitemlayout,
                        MainActivity.mContext.getResources().
                                getStringArray(R.array.bowtype_options_field));
        mArcherBowTypeFieldListView.setAdapter(bowTypeFieldAdapter);
        // Archer peg colour selection list view.
        ArrayAdapter<String> pegColourAdapter;
        pegColourAdapter =
                new ArrayAdapter<String>(MainActivity.mContext,
                        R.layout.listview_checkableitemlayout,
                        MainActivity.mContext.getResources().
                                getStringArray(R.array.pegcolour_options));
        mArcherPegColourListView.setAdapter(pegColourAdapter);
        
        initialiseArcherDetailsPanelListeners();
    }
    
    
    /**
     * Initialises listeners for the Archer Details panel window views.
     */
    private void initialiseArcherDetailsPanelListeners() {
        // Archer 'sex' selection list view.
        mArcherMaleFemaleListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view,
			    int position, long id)
                    {
                        applyMaleOrFemale(position);
                    }
                });
        // Archer age group selection list view.
        mArcherAgeGroupListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view,
			    int position, long id)
                    {
                        applyAgeGroup(position);
                    }
                });
        // Archer bow type selection list view.
        mArcherBowTypeListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view,
			    int position, long id)
                    {
                        // Both bow-type lists pass their click position to applyBowType. A click
                        // only counts on the list that matches the sheet's format, so taps on the
                        // other list never change the sheet.
                        if (!ShootRecordManager.getCurrentShootRecord()
                                .getCurrentScoreSheet().isField()) {
                            applyBowType(position);
                        }
                    }
                });
        mArcherBowTypeFieldListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view,
			    int position, long id)
                    {
                        if (ShootRecordManager.getCurrentShootRecord()
                                .getCurrentScoreSheet().isField()) {
                            applyBowType(position);
                        }
                    }
                });
        // Archer peg colour selection list view.
        mArcherPegColourListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view,
			    int position, long id)
                    {
                        applyPegColour(position);
                    }
                });
        // 'Close' button.
        mCloseArcherDetailsPanelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the manager is not initialised, the button does nothing.
                        if (ShootRecordManager.isInitialised()) {
                            ShootRecord record =
                                    ShootRecordManager.getCurrentShootRecord();
                            ScoreSheet scoreSheet =
                                    record.getListOfScoreSheets().
                                    get(record.getNextScoreSheetIndex());
                            boolean isGoToNextArcherDetails;
                            // For matchplay sheets, going on depends only on the first archer of
                            // team 0 on the next sheet lacking a valid name. In that case
                            // applyFields opens team 1 of the current sheet rather than another
                            // sheet.
                            if (scoreSheet.isMatchplayIndividuals() ||
                                    scoreSheet.isMatchplayTeams()) {
                                isGoToNextArcherDetails =
                                        !ScoreSheet.archerGivenNameIsValid(
                                        scoreSheet.getArcherGivenName(0, 0));
                            } else {
                                // Go on to the next archer's details only if the
                                // next score sheet has no archer name yet and the
                                // record holds more than one score sheet.
                                isGoToNextArcherDetails =
                                        !ScoreSheet.archerGivenNameIsValid(
                                        scoreSheet.getArcherGivenName(0, 0)) &&
                                        ShootRecordManager.getCurrentShootRecord().
                                            getNumSheetsInRecord() > 1;
                            }
                            applyFields(isGoToNextArcherDetails);
                        }
                    }
                });
    }
    
    
    /*****************************************************
     * Archer Details panel window functions.
     ****************************************************/
    /**
     * Checks the details entered into the Archer Details panel and updates those
     * details in the active score sheet. It also updates the score sheets view so
     * that it shows the newly-entered details.
     * @param goToNextArcherDetails 'True' means that details entry for the NEXT
     *                              archer should begin after saving the present
     *                              archer details. 'False' means that the details
     *                              view should close after updating the current
     *                              archer details.
     */
    public void applyFields(boolean goToNextArcherDetails) {
        if (ShootRecordManager.isInitialised()) {
            ShootRecord record = ShootRecordManager.getCurrentShootRecord();
            // Whether archer details had been previously entered before this details
            // panel was displayed.
            boolean wasAlreadyAValuedArcherEntry;
            // This must be read before the apply calls below, because they write names into the
            // sheets. For matchplay it looks at the second team's first archer on the current
            // sheet. Otherwise it looks at the first archer on the last sheet of the record; with
            // 4 sheets, that is index 3.
            if (record.getCurrentScoreSheet().isMatchplayIndividuals() ||
                    record.getCurrentScoreSheet().isMatchplayTeams()) {
                wasAlreadyAValuedArcherEntry =
                        ScoreSheet.archerGivenNameIsValid(
                        record.getCurrentScoreSheet().getArcherGivenName(1, 0));
            } else {
                wasAlreadyAValuedArcherEntry =
                        ScoreSheet.archerGivenNameIsValid(
                        record.getListOfScoreSheets().
                        get(record.getNumSheetsInRecord() - 1).
                        getArcherGivenName(0, 0));
            }
            /** FOR TESTING PURPOSES!!!!!!!!!!!!
             * If the user enters "test" for the archer name (or for the team name
             * on a Matchplay Teams sheet), give all archers automatic names and
             * scores (for debugging/testing).
             */
            if (mArcherNameEditText.getText().toString().equalsIgnoreCase("test") ||
                    (record.getCurrentScoreSheet().isMatchplayTeams() &&
                    mTeamNameEditText.getText().toString().equalsIgnoreCase("test"))) {
                // Each pass fills the active sheet and then advances, so n sheets get the surnames
                // "TestSurname 1" to "TestSurname n".
                if (!record.getCurrentScoreSheet().isMatchplayIndividuals() &&
                        !record.getCurrentScoreSheet().isMatchplayTeams()) {
                    for (int i = 0; i < record.getNumSheetsInRecord(); i++) {
                        applyArcherGivenName("TestGivenName", 0);
                        applyArcherSurname(
                                "TestSurname " + Integer.toString(i + 1), 0);
                        applyClub("Test Club");
                        applyMaleOrFemale(0);
                        applyAgeGroup(0);
                        applyBowType(0);
                        applyPegColour(0);
                        record.goToNextScoreSheet();
                    }
                } else {
                    // Both teams of the current sheet are filled, and mTeamIndex is left at 1 when
                    // the loop ends.
                    for (int teamIndex = 0; teamIndex < 2; teamIndex++) {
                        mTeamIndex = teamIndex;
                        applyTeamName("Test Team Name " +
                                Integer.toString(teamIndex + 1));
                        // With 3 archers per team, team 1 gets "Team1TestGivenName" for each
                        // archer and the surnames "Team1TestSurname 1" to "Team1TestSurname 3".
                        for (int archerIndex = 0;
                                archerIndex < record.getCurrentScoreSheet().
                                getNumArchersPerTeam(); archerIndex++) {
                            applyArcherGivenName("Team" +
                                    Integer.toString(teamIndex + 1) +
                                    "TestGivenName", archerIndex);
                            applyArcherSurname("Team" +
                                    Integer.toString(teamIndex + 1) +
                                    "TestSurname " +
                                    Integer.toString(archerIndex + 1),
                                    archerIndex);
                        }
                        applyClub("Test Club " +
                                Integer.toString(teamIndex + 1));
                        applyMaleOrFemale(0);
                        applyAgeGroup(0);
                        applyBowType(0);
                    }
                }
                // Automatically complete all distances and signatures.
                record.autoCompleteAllScoreSheetDistancesAndSigs();
                // State 2 shows the score sheets.
                mMainActivity.setAppVisibleState(
                        2,
                        "THE SCORE SHEETS HAVE BEEN AUTOMATICALLY " +
                        "POPULATED FOR TESTING PURPOSES!");
            } else if (applyArcherGivenName(null, 0) &&
                    applyArcherGivenName(null, 1) &&
                    applyArcherGivenName(null, 2) &&
                    applyArcherSurname(null, 0) &&
                    applyArcherSurname(null, 1) &&
                    applyArcherSurname(null, 2) &&
                    applyTeamName(null) &&
                    applyClub(null) &&
                    applyRoundNameAndTarget() &&
                    applyMaleOrFemale(-1) &&
                    applyAgeGroup(-1) &&
                    applyBowType(-1) &&
                    applyPegColour(-1)) {
                // The entered details are valid, so close the Archer Details panel.
                if (goToNextArcherDetails) {
                    if (!record.getCurrentScoreSheet().isMatchplayIndividuals() &&
                            !record.getCurrentScoreSheet().isMatchplayTeams()) {
                        if (record.getActiveScoreSheetIndex() == 0) {
                            // The current score sheet is the first one of the
                            // record, so apply the same club to the remaining
                            // score sheets of the record.
                            for (int i = 1;
                                    i < record.getNumSheetsInRecord(); i++) {
                                // applyClub(null) reads the club edit field again, which still
                                // holds the first archer's club, and writes it to each following
                                // sheet.
                                record.goToNextScoreSheet();
                                applyClub(null);
                                // On the last pass the sheet is advanced once more, so for n
                                // sheets the loop advances n times in all. With 3 sheets it
                                // advances on i = 1, on i = 2, and once more on i = 2, then once
                                // again below. With a single sheet the loop body never runs.
                                if (i == record.getNumSheetsInRecord() - 1) {
                                    record.goToNextScoreSheet();
                                }
                            }
                        }
                        // Next archer details.
                        record.goToNextScoreSheet();
                        // Opens the panel for the newly active sheet at team 0, without the
                        // extra-sheet flag.
                        showPanel(record.getCurrentScoreSheet(), 0, false, true);
                    } else {
                        // For matchplay sheets, go on to the details of the
                        // second team.
                        showPanel(record.getCurrentScoreSheet(), 1, false, true);
                    }
                } else {
                    // Only a first-time entry that is not for an added sheet returns to sheet 0.
                    // Editing details that were already there, or adding a sheet, keeps the active
                    // sheet where it is.
                    if (!mAddingExtraSheet && !wasAlreadyAValuedArcherEntry) {
                        /** The details were newly entered (not for an added
                         ** score sheet), so go back to the first score sheet.
                         */
                        record.changeActiveScoreSheet(0);
                    }
                    // State 2 shows the score sheets.
                    mMainActivity.setAppVisibleState(
                            2, null);
                    // Save all data to file.
                    DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();
                }
            }
            // Cleared after every attempt, whether or not the fields passed, so a retry after a
            // failed check runs with this false.
            mAddingExtraSheet = false;
        }
    }
    
    
    /**
     * Validates and applies the 'Male' or 'Female' selection in the Archer Details
     * panel.
     * @param position List position to apply.
     *                 Position of '-1' denotes checking all positions in the list.
     *                 A position of '-1' merely applies the existing checkbox
     *                 selection. This is more useful to get a return of 'true' or
     *                 'false' to indicate whether or not the selection is
     *                 valid/allowed, e.g. if checking the validity of all archer
     *                 details.
     * @return 'False' means the selection in the list is invalid.
     */
    private boolean applyMaleOrFemale(int position) {
        boolean isOK = true;
        
        if (!ShootRecordManager.isInitialised()) {
            isOK = false;
        } else {
            ScoreSheet scoreSheet =
                    ShootRecordManager.getCurrentShootRecord().
                            getCurrentScoreSheet();
            // A row index of -1 means the sheet has no male/female box. The check passes and
            // nothing is written.
            if (scoreSheet.getCheckboxMaleFemaleRowIndex(0) == -1) {
                // This score sheet has no male/female selection.
                isOK = true;
            } else {
                if  (position == -1) {
                    boolean haveFound = false;
                    // Checking all options in the list.
                    for (int i = 0; i < 2; i++) {
                        // getChildAt indexes the row views currently laid out, not adapter
                        // positions, so this reads positions 0 and 1 only while both rows are laid
                        // out from the top. The first checked row wins.
                        if (((CheckedTextView)mArcherMaleFemaleListView
                                .getChildAt(i)).isChecked()) {
                            scoreSheet.setArcherSexIndex(i, mTeamIndex, true);
                            // On a Matchplay Teams sheet the same choice is also written to the
                            // other team: team 0 sets team 1 as well, and team 1 sets team 0.
                            if (scoreSheet.isMatchplayTeams()) {
                                int index = 0;
                                if (mTeamIndex == 0) {
                                    index = 1;
                                }
                                scoreSheet.setArcherSexIndex(i, index, true);
                            }
                            haveFound = true;
                            break;
                        }
                    }
                    if (haveFound) {
                        mScoreSheetsView.invalidate();
                    } else if (!haveFound) {
                        Toast.makeText(
                                MainActivity.mContext,
                                MainActivity.mContext.getString(
                                        R.string.specify_archer_sex),
                                Toast.LENGTH_SHORT).show();
                        isOK = false;
                    }
                } else {
                    // Specific option position being checked.
                    scoreSheet.setArcherSexIndex(position, mTeamIndex, true);
                    if (scoreSheet.isMatchplayTeams()) {
                        int index = 0;
                        if (mTeamIndex == 0) {
                            index = 1;
                        }
                        scoreSheet.setArcherSexIndex(position, index, true);
                    }
                    mScoreSheetsView.invalidate();
                }
            }
        }
        return isOK;
    }
    

    /**
     * Validates and applies the archer age group selection in the Archer Details
     * panel.
     * @param position List position to apply.
     *                 Position of '-1' denotes checking all positions in the
     *                 list. A position of '-1' merely applies the existing
     *                 checkbox selection. This is more useful to get a return of
     *                 'true' or 'false' to indicate whether or not the selection is
     *                 valid/allowed, e.g. if checking the validity of all archer
     *                 details.
     * @return 'False' means the selection in the list is invalid.
     */
    private boolean applyAgeGroup(int position) {
        boolean isOK = true;
        
        if (!ShootRecordManager.isInitialised()) {
            isOK = false;
        } else {
            ScoreSheet scoreSheet =
                    ShootRecordManager.getCurrentShootRecord().
                            getCurrentScoreSheet();
            if (position == -1) {
                boolean haveFound = false;
                // Checking all options in the list.
                for (int i = 0; i < scoreSheet.getNumAgeGroups(); i++) {
                    // The first checked row wins. If no row is checked, for example because the
                    // stored index matched no row in showPanel, a toast asks for the age group and
                    // false is returned.
                    if (((CheckedTextView)mArcherAgeGroupListView.
                            getChildAt(i)).isChecked()) {
                        scoreSheet.setArcherAgeGroupIndex(i, mTeamIndex, true);
                        if (scoreSheet.isMatchplayTeams()) {
                            int index = 0;
                            if (mTeamIndex == 0) {
                                index = 1;
                            }
                            scoreSheet.setArcherAgeGroupIndex(i, index, true);
                        }
                        haveFound = true;
                        break;
                    }
                }
                if (haveFound) {
                    mScoreSheetsView.invalidate();
                } else if (!haveFound) {
                    Toast.makeText(
                            MainActivity.mContext,
                            MainActivity.mContext.getString(
                                    R.string.specify_archer_agegroup),
                            Toast.LENGTH_SHORT).show();
                    isOK = false;
                }
            } else {
                // Specific option position being checked.
                scoreSheet.setArcherAgeGroupIndex(position, mTeamIndex, true);
                if (scoreSheet.isMatchplayTeams()) {
                    int index = 0;
                    if (mTeamIndex == 0) {
                        index = 1;
                    }
                    scoreSheet.setArcherAgeGroupIndex(position, index, true);
                }
                mScoreSheetsView.invalidate();
            }
        }
        return isOK;
    }
    

    /**
     * Validates and applies the archer bow type selection in the Archer Details
     * panel.
     * @param position List position to apply.
     *                 Position of '-1' denotes checking all positions in the
     *                 list. A position of '-1' merely applies the existing
     *                 checkbox selection. This is more useful to get a return of
     *                 'true' or 'false' to indicate whether or not the selection is
     *                 valid/allowed, e.g. if checking the validity of all archer
     *                 details.
     * @return 'False' means the selection in the list is invalid.
     */
    private boolean applyBowType(int position) {
        boolean isOK = true;
        
        if (!ShootRecordManager.isInitialised()) {
            isOK = false;
        } else {
            ScoreSheet scoreSheet = ShootRecordManager.getCurrentShootRecord().
                    getCurrentScoreSheet();
            if (position == -1) {
                boolean haveFound = false;
                // Checking all options in the list.
                for (int i = 0; i < scoreSheet.getNumBowTypes(); i++) {
                    // The sheet's format picks which list is read. getNumBowTypes bounds the loop
                    // for both lists, so each list needs at least that many row views or the cast
                    // of getChildAt fails.
                    if ((!scoreSheet.isField() &&
                            ((CheckedTextView)mArcherBowTypeListView.getChildAt(i)).
                            isChecked()) ||
                            (scoreSheet.isField() &&
                            ((CheckedTextView)mArcherBowTypeFieldListView.getChildAt(i)).
                            isChecked())) {
                        scoreSheet.setArcherBowTypeIndex(i, mTeamIndex, true);
                        if (scoreSheet.isMatchplayTeams()) {
                            int index = 0;
                            if (mTeamIndex == 0) {
                                index = 1;
                            }
                            scoreSheet.setArcherBowTypeIndex(i, index, true);
                        }
                        haveFound = true;
                        break;
                    }
                }
                if (haveFound) {
                    mScoreSheetsView.invalidate();
                } else if (!haveFound) {
                    Toast.makeText(
                            MainActivity.mContext,
                            MainActivity.mContext.getString(
                                    R.string.specify_archer_bowtype),
                            Toast.LENGTH_SHORT).show();
                    isOK = false;
                }
            } else {
                // Specific option position being checked.
                scoreSheet.setArcherBowTypeIndex(position, mTeamIndex, true);
                if (scoreSheet.isMatchplayTeams()) {
                    int index = 0;
                    if (mTeamIndex == 0) {
                        index = 1;
                    }
                    scoreSheet.setArcherBowTypeIndex(position, index, true);
                }
                mScoreSheetsView.invalidate();
            }
        }
        return isOK;
    }
    

    /**
     * Validates and applies the archer peg colour selection in the Archer Details
     * panel.
     * @param listPosition List position to apply.
     *                     Position of '-1' denotes checking all positions in the
     *                     list. A position of '-1' merely applies the existing
     *                     checkbox selection. This is more useful to get a return of
     *                     'true' or 'false' to indicate whether or not the selection is
     *                     valid/allowed, e.g. if checking the validity of all archer
     *                     details.
     * @return 'False' means the selection in the list is invalid.
     */
    private boolean applyPegColour(int listPosition) {
        ScoreSheet scoreSheet =
                ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet();
        boolean isOK = true;
        
        // Peg colour only applies to field sheets. For any other format this returns true without
        // reading the list. The colour is set once per sheet, with no team index.
        if (scoreSheet.isField()) {
            if (!ShootRecordManager.isInitialised()) {
                isOK = false;
            } else {
                if (listPosition == -1) {
                    boolean haveFound = false;
                    // Checking all options in the list.
                    for (int i = 0; i < scoreSheet.getNumPegColours(); i++) {
                        if (((CheckedTextView)mArcherPegColourListView.
                                getChildAt(i)).isChecked()) {
                            scoreSheet.setArcherPegColourIndex(i, true);
                            haveFound = true;
                            break;
                        }
                    }
                    if (haveFound) {
                        mScoreSheetsView.invalidate();
                    } else if (!haveFound) {
                        Toast.makeText(
                                MainActivity.mContext,
                                MainActivity.mContext.getString(
                                        R.string.specify_archer_pegcolour),
                                Toast.LENGTH_SHORT).show();
                        isOK = false;
                    }
                } else {
                    // Specific option position being checked.
                    scoreSheet.setArcherPegColourIndex(listPosition, true);
                    mScoreSheetsView.invalidate();
                }
            }
        }
        return isOK;
    }
    

    /**
     * Validates and applies the team name entered/selected in the Archer Details
     * panel.  Note that the team name is only relevant for Matchplay Teams.
     * @param teamNameOverride Entered team name to process.
     *                         However, if this string has a value of 'null', this
     *                         means that this function should check the existing
     *                         value of the mTeamNameEditText string and assign that
     *                         to the active score sheet, rather than overwriting
     *                         with a new team value string.
     * @return 'False' means the team name entered is invalid.
     */
    private boolean applyTeamName(String teamNameOverride) {
        boolean isOK = true;
        
        if (!ShootRecordManager.isInitialised()) {
            isOK = false;
        } else {
            ScoreSheet scoreSheet = ShootRecordManager.getCurrentShootRecord().
                    getCurrentScoreSheet();
            boolean isMatchplayTeams = scoreSheet.isMatchplayTeams();
            // Non-team sheets pass without a team name; showPanel hides the team edit field for
            // them.
            if (!isMatchplayTeams) {
                // It is not a Matchplay Teams score sheet, so there is no
                // team name to validate (it is not applicable).
                isOK = true;
            } else if (teamNameOverride != null) {
                // Overwrite team name.
                scoreSheet.setMatchplayTeamName(teamNameOverride, mTeamIndex, false);
                mScoreSheetsView.invalidate();
            } else {
                String teamName = mTeamNameEditText.getText().toString();
                if (ScoreSheet.teamNameIsValid(teamName)) {
                    // Team name is valid, so change it in the score sheets.
                    scoreSheet.setMatchplayTeamName(teamName, mTeamIndex, true);
                    mScoreSheetsView.invalidate();
                } else {
                    Toast.makeText(MainActivity.mContext,
                            MainActivity.mContext.getString(
                                    R.string.invalid_team_name),
                            Toast.LENGTH_SHORT).show();
                    isOK = false;
                }
            }
        }
        return isOK;
    }
    

    /**
     * Validates and applies the archer given name entered in the Archer Details
     * panel.
     * @param nameOverride Entered name to process.
     *                     However, if this string has a value of 'null', this
     *                     means that this function should check the existing value
     *                     of the mArcherNameEditText string and assign that to the
     *                     active score sheet, rather than overwriting with a new
     *                     string.
     * @param archerIndex Archer index within the team (if matchplay sheet).
     * @return 'False' means the name entered is invalid.
     */
    private boolean applyArcherGivenName(String nameOverride, int archerIndex) {
        boolean isOK = true;
        if (!ShootRecordManager.isInitialised()) {
            isOK = false;
        } else {
            ScoreSheet scoreSheet =
                    ShootRecordManager.getCurrentShootRecord().
                            getCurrentScoreSheet();
            // Indexes past the sheet's archer count pass without reading a field, which lets
            // applyFields check indexes 1 and 2 on every sheet. The hidden name fields may still
            // hold older text, but they are never read.
            if (archerIndex >= scoreSheet.getNumArchersPerTeam()) {
                isOK = true;
            } else if (nameOverride != null) {
                scoreSheet.setArcherGivenName(nameOverride, mTeamIndex,
                        archerIndex, false);
                mScoreSheetsView.invalidate();
            } else {
                String name;
                // Indexes 0, 1 and 2 map to the first, second and third name fields. Any other
                // index below the archer count falls back to the first field.
                if (archerIndex == 2) {
                    name = mArcherName3EditText.getText().toString();
                } else if (archerIndex == 1) {
                    name = mArcherName2EditText.getText().toString();
                } else {
                    name = mArcherNameEditText.getText().toString();
                }
                /** FOR TESTING PURPOSES!!!!!!!!!!!!
                 * The name "test" is accepted without being applied.
                 */
                if (name.equalsIgnoreCase("test")) {
                    isOK = true;
                } else if (ScoreSheet.archerGivenNameIsValid(name)) {
                    scoreSheet.setArcherGivenName(name, mTeamIndex,
                            archerIndex, true);
                    mScoreSheetsView.invalidate();
                } else {
                    Toast.makeText(MainActivity.mContext,
                            MainActivity.mContext.getString(
                                    R.string.invalid_archer_name),
                            Toast.LENGTH_SHORT).show();
                    isOK = false;
                }
            }
        }
        return isOK;
    }
    

    /**
     * Validates and applies the archer surname entered in the Archer Details panel.
     * @param nameOverride Entered name to process.
     *                     However, if this string has a value of 'null', this
     *                     means that this function should check the existing value
     *                     of the mArcherSurnameEditText string and assign that to
     *                     the active score sheet, rather than overwriting with a
     *                     new string.
     * @param archerIndex Archer index within the team (if matchplay sheet).
     * @return 'False' means the name entered is invalid.
     */
    private boolean applyArcherSurname(String nameOverride, int archerIndex) {
        boolean isOK = true;
        
        if (!ShootRecordManager.isInitialised()) {
            isOK = false;
        } else {
            ScoreSheet scoreSheet = ShootRecordManager.getCurrentShootRecord().
                    getCurrentScoreSheet();
            // Same rule as the given name: indexes past the archer count pass untouched.
            if (archerIndex >= scoreSheet.getNumArchersPerTeam()) {
                isOK = true;
            } else if (nameOverride != null) {
                scoreSheet.setArcherSurname(
                        nameOverride, mTeamIndex, archerIndex, false);
                mScoreSheetsView.invalidate();
            } else {
                String name;
                if (archerIndex == 2) {
                    name = mArcherSurname3EditText.getText().toString();
                } else if (archerIndex == 1) {
                    name = mArcherSurname2EditText.getText().toString();
                } else {
                    name = mArcherSurnameEditText.getText().toString();
                }
                if (ScoreSheet.archerSurnameIsValid(name)) {
                    scoreSheet.setArcherSurname(name, mTeamIndex, archerIndex, true);
                    mScoreSheetsView.invalidate();
                } else {
                    Toast.makeText(MainActivity.mContext,
                            MainActivity.mContext.getString(
                                    R.string.invalid_archer_name),
                            Toast.LENGTH_SHORT).show();
                    isOK = false;
                }
            }
        }
        return isOK;
    }
    

    /**
     * Validates and applies the club name entered/selected in the Archer Details
     * panel.
     * @param clubNameOverride Entered club name to process.
     *                         However, if this string has a value of 'null', this
     *                         means that this function should check the existing
     *                         value of the mArcherClubEditText string and assign
     *                         that to the active score sheet, rather than
     *                         overwriting with a new club value string.
     * @return 'False' means the club name entered is invalid.
     */
    private boolean applyClub(String clubNameOverride) {
        boolean isOK = true;
        
        if (!ShootRecordManager.isInitialised()) {
            isOK = false;
        } else {
            ScoreSheet scoreSheet = ShootRecordManager.getCurrentShootRecord().
                    getCurrentScoreSheet();
            // Unlike the team name, the club is set for every format, using the current team
            // index.
            if (clubNameOverride != null) {
                scoreSheet.setClubName(clubNameOverride, mTeamIndex, false);
                mScoreSheetsView.invalidate();
            } else {
                String clubName = mArcherClubEditText.getText().toString();
                if (ScoreSheet.clubIsValid(clubName)) {
                    scoreSheet.setClubName(clubName, mTeamIndex, true);
                    mScoreSheetsView.invalidate();
                } else {
                    Toast.makeText(MainActivity.mContext,
                            MainActivity.mContext.getString(
                                    R.string.invalid_club_name),
                            Toast.LENGTH_SHORT).show();
                    isOK = false;
                }
            }
        }
        return isOK;
    }
    

    /**
     * Validates and applies the round name and target number entered into the
     * Archer Details panel.
     * @return 'False' means the round and/or target entered is invalid,
     *         e.g. it contains a slash ("/") character, or the old record could
     *         not be deleted from storage.
     */
    private boolean applyRoundNameAndTarget() {
        boolean isValid = true;
        
        if (!ShootRecordManager.isInitialised()) {
            isValid = false;
        } else {
            ShootRecord shootRecord = ShootRecordManager.getCurrentShootRecord();
            ScoreSheet scoreSheet = shootRecord.getCurrentScoreSheet();
            // Matchplay and field sheets have no round or target fields, so they pass unchanged.
            if (scoreSheet.isMatchplayIndividuals() ||
                    scoreSheet.isMatchplayTeams() || scoreSheet.isField()) {
                    /** Not indoors/outdoors format, so there is no
                     ** record round/target to validate.
                     */
            } else {
                // Only target 0 is read and compared; showPanel fills the edit field from the same
                // value.
                String currentTarget = scoreSheet.getTargetNumber(0);
                // Only the first element is taken from the edit field. The second stays " ", and
                // the whole pair is passed to the uniqueness check.
                String[] newTarget = {" ", " "};
                newTarget[0] = mArcherTargetEditText.getText().toString();
                String newRound = mArcherRoundEditText.getText().toString();
                // Round name must be specified and contain no '/' or '\'.
                if (newRound.length() < 1) {
                    isValid = false;
                    Toast.makeText(MainActivity.mContext,
                            MainActivity.mContext.getString(
                                    R.string.must_enter_record_round),
                            Toast.LENGTH_SHORT).show();
                } else if (newRound.contains("/") || newRound.contains("\\")) {
                    isValid = false;
                    Toast.makeText(MainActivity.mContext,
                            MainActivity.mContext.getString(
                                    R.string.round_name_no_slash),
                            Toast.LENGTH_SHORT).show();
                }
                // Uniqueness for the day is checked only when the target changes. A change of
                // round name alone is not checked against other records.
                if (isValid) {
                    // Target number must be specified.
                    if (newTarget[0].length() < 1) {
                        isValid = false;
                        Toast.makeText(MainActivity.mContext,
                                MainActivity.mContext.getString(
                                        R.string.must_enter_record_target),
                                Toast.LENGTH_SHORT).show();
                    } else if (!newTarget[0].equals(currentTarget)) {
                        // The target is different to the existing target, so
                        // check that it would produce a new record that is unique
                        // for the day, i.e. that the record does not already exist
                        // for the day.
                        if (ShootRecordManager.
                                shootRecordNameDateTargetNotUnique(
                                        shootRecord.getRecordName(),
                                        shootRecord.getRecordDate(),
                                        newTarget)) {
                            isValid = false;
                            Toast.makeText(MainActivity.mContext,
                                    MainActivity.mContext.getString(
                                            R.string.
                                            record_must_be_unique),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Whenever the fields are valid, the stored files of the active record are deleted
                // before the new round and target are set, even if neither changed. If deletion
                // fails, nothing is changed and false is returned without a toast.
                if (isValid) {
                    /** The new round and target details are valid, so apply
                     ** them to the current shoot record.
                     */
                    // Delete the old record files.
                    if (DataStorage.deleteShootRecordFromStorage(
                            ShootRecordManager.getActiveShootRecordIndex(),
                            false)) {
                        // Old record files deleted successfully.
                        shootRecord.setNewRoundName(newRound);
                        shootRecord.setNewTarget(newTarget[0]);
                        mScoreSheetsView.invalidate();
                    } else {
                        isValid = false;
                    }
                }
            }
        }
        
        return isValid;
    }
    
    
    /**
     * Shows the archer details panel and populates it with details of the archer for
     * the specified score sheet.
     * @param scoreSheet Score sheet holding archer details to display.
     * @param teamIndex Team index (if matchplay sheet)
     *                  (otherwise has no effect).
     * @param isAddingExtraSheet Whether the user is adding an extra score sheet.
     * @param showFlashbarMessage Whether to show the message asking the user to
     *                            enter the archer details.
     */
    public void showPanel(ScoreSheet scoreSheet,
			int teamIndex, boolean isAddingExtraSheet,
                        boolean showFlashbarMessage) {
        
        if (ShootRecordManager.isInitialised()) {
            String flashbarMessage = null;
            if (showFlashbarMessage) {
                flashbarMessage =
                        mMainActivity.getString(R.string.enter_details_for_archer);
            }
            // State 3 shows the Archer Details panel.
            mMainActivity.setAppVisibleState(3,
                           flashbarMessage);
            // These must be set before the fields below are filled, because every getter uses the
            // team index. applyFields reads both when the panel is closed.
            mTeamIndex = teamIndex;
            mAddingExtraSheet = isAddingExtraSheet;
            if (scoreSheet.isMatchplayTeams()) {
                // Team name only applies to team matchplay.
                mTeamNameEditText.setVisibility(View.VISIBLE);
                mTeamNameEditText.setText(scoreSheet.getMatchplayTeamName(mTeamIndex));
            } else {
                mTeamNameEditText.setVisibility(View.GONE);
            }
            if (scoreSheet.isMatchplayIndividuals() ||
                    scoreSheet.isMatchplayTeams() ||
                    scoreSheet.isField()) {
                // Round and target only apply to indoors/outdoors.
                mArcherTargetLayout.setVisibility(View.GONE);
                mArcherRoundLayout.setVisibility(View.GONE);
            } else {
                mArcherTargetLayout.setVisibility(View.VISIBLE);
                mArcherRoundLayout.setVisibility(View.VISIBLE);
                // Populate round and target edit text widgets.
                mArcherTargetEditText.setText(scoreSheet.getTargetNumber(0));
                mArcherRoundEditText.setText(scoreSheet.getRoundName());
            }
            // Populate existing archer details in the text edit widgets.
            mArcherNameEditText.setText(
                    scoreSheet.getArcherGivenName(mTeamIndex, 0));
            mArcherSurnameEditText.setText(
                    scoreSheet.getArcherSurname(mTeamIndex, 0));
            // The second and third name rows are shown only for 2 or 3 archers per team; any other
            // count shows one row.
            if (scoreSheet.getNumArchersPerTeam() == 3) {
                mArcherName2EditText.setVisibility(View.VISIBLE);
                mArcherSurname2EditText.setVisibility(View.VISIBLE);
                mArcherName2EditText.setText(
                        scoreSheet.getArcherGivenName(mTeamIndex, 1));
                mArcherSurname2EditText.setText(
                        scoreSheet.getArcherSurname(mTeamIndex, 1));
                mArcherName3EditText.setVisibility(View.VISIBLE);
                mArcherSurname3EditText.setVisibility(View.VISIBLE);
                mArcherName3EditText.setText(
                        scoreSheet.getArcherGivenName(mTeamIndex, 2));
                mArcherSurname3EditText.setText(
                        scoreSheet.getArcherSurname(mTeamIndex, 2));
            } else if (scoreSheet.getNumArchersPerTeam() == 2) {
                mArcherName2EditText.setVisibility(View.VISIBLE);
                mArcherSurname2EditText.setVisibility(View.VISIBLE);
                mArcherName2EditText.setText(
                        scoreSheet.getArcherGivenName(mTeamIndex, 1));
                mArcherSurname2EditText.setText(
                        scoreSheet.getArcherSurname(mTeamIndex, 1));
                mArcherName3EditText.setVisibility(View.GONE);
                mArcherSurname3EditText.setVisibility(View.GONE);
            } else {
                mArcherName2EditText.setVisibility(View.GONE);
                mArcherSurname2EditText.setVisibility(View.GONE);
                mArcherName3EditText.setVisibility(View.GONE);
                mArcherSurname3EditText.setVisibility(View.GONE);
            }
            mArcherClubEditText.setText(scoreSheet.getClubName(mTeamIndex));
            // Select details in the list views according to the existing values.
            if (scoreSheet.getCheckboxMaleFemaleRowIndex(0) != -1) {
                // The score sheet has a male/female selection.
                mArcherMaleFemaleListView.setVisibility(View.VISIBLE);
                // If the stored index is outside 0 to 1, both rows stay unchecked. The -1 check in
                // applyMaleOrFemale then fails until the user picks one.
                for (int i = 0; i < 2; i++) {
                    mArcherMaleFemaleListView.setItemChecked(
                            i, i == scoreSheet.getArcherSexIndex(mTeamIndex));
                }
            } else {
                mArcherMaleFemaleListView.setVisibility(View.GONE);
            }
            // The age group list is never hidden, so it is filled for every format.
            for (int i = 0; i < scoreSheet.getNumAgeGroups(); i++) {
                mArcherAgeGroupListView.setItemChecked(
                        i, i == scoreSheet.getArcherAgeGroupIndex(mTeamIndex));
            }
            if (scoreSheet.isField()) {
                mArcherBowTypeFieldListView.setVisibility(View.VISIBLE);
                mArcherBowTypeListView.setVisibility(View.GONE);
                mArcherPegColourListView.setVisibility(View.VISIBLE);
                // If the stored peg colour matches no row, none is checked, and the field check in
                // applyPegColour fails until one is picked.
                for (int i = 0; i < scoreSheet.getNumPegColours(); i++) {
                    mArcherPegColourListView.setItemChecked(
                            i, i == scoreSheet.getArcherPegColourIndex());
                }
            } else {
                mArcherBowTypeFieldListView.setVisibility(View.GONE);
                mArcherBowTypeListView.setVisibility(View.VISIBLE);
                mArcherPegColourListView.setVisibility(View.GONE);
            }
            // Only the list that matches the format gets its checks updated; the hidden list keeps
            // whatever was checked before.
            for (int i = 0; i < scoreSheet.getNumBowTypes(); i++) {
                if (scoreSheet.isField()) {
                    mArcherBowTypeFieldListView.setItemChecked(
                            i, i == scoreSheet.getArcherBowTypeIndex(mTeamIndex));
                } else {
                    mArcherBowTypeListView.setItemChecked(
                            i, i == scoreSheet.getArcherBowTypeIndex(mTeamIndex));
                }
            }
            // The panel itself is made focusable and takes focus, so focus leaves whichever edit
            // field last held it.
            mArcherDetailsInputPanel.setFocusable(true);
            mArcherDetailsInputPanel.setFocusableInTouchMode(true);
            mArcherDetailsInputPanel.requestFocus();
        }
    }
    
    
    /**
     * Returns the LinearLayout of this ArcherDetailsPanel.
     * @return LinearLayout of this ArcherDetailsPanel.
     */
    public LinearLayout getPanel() {
        return mArcherDetailsInputPanel;
    }
}
