/*
 * Runs the home screen: a list of saved shoot records, a button to start a new record, and a
 * hidden sync settings button. The constructor looks up the views, sets the sync button's state,
 * then wires listeners and fills the list. The list is rebuilt from ShootRecordManager's static
 * record list, and list positions are used directly as indexes into that list when a record is
 * opened, deleted or renamed, so the two must stay in the same order. Tapping a row opens a dialog
 * offering open, delete or rename, with delete and rename each confirmed or validated in a second
 * dialog.
 */
package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

public class HomeScreen
{
    /**
     * The activity is kept as a MainActivity so its app-state switching and live score sync check
     * can be called.
     */
    private MainActivity mMainActivity;
    private LinearLayout mHomeScreenVerticalLayout;
    private ListView mHomeScreenListView;
    private Button mInsertShootRecordButton;
    private Button mSyncSettingsButton;
    private ShootRecordManager mShootRecordManager;
    private SyncSettingsScreen mSyncSettingsScreen;

    /**
     * All four views are looked up by id on the given activity, so its layout must already contain
     * them before this constructor runs; the activity must also be a MainActivity or the cast
     * throws.
     */
    public HomeScreen(Activity activity, ShootRecordManager shootRecordManager, SyncSettingsScreen syncSettingsScreen)
    {
        mMainActivity = (MainActivity) activity;
        mShootRecordManager = shootRecordManager;
        mSyncSettingsScreen = syncSettingsScreen;
        mHomeScreenVerticalLayout = (LinearLayout) activity.findViewById(R.id.home_screen_vertical_layout);
        mSyncSettingsButton = (Button) activity.findViewById(R.id.button_sync_settings);
        mInsertShootRecordButton = (Button) activity.findViewById(R.id.button_insert_shoot_record);
        mHomeScreenListView = (ListView) activity.findViewById(R.id.shoot_records_list_view);

        // The enabled state follows whether live score sync is on, but the button is then set to
        // GONE, so while it stays hidden its click listener never fires.
        if (mMainActivity.liveScoreSyncEnabled())
        {
            mSyncSettingsButton.setEnabled(true);
        }
        else
        {
            mSyncSettingsButton.setEnabled(false);
        }

        // The sync settings button is hidden.
        mSyncSettingsButton.setVisibility(View.GONE);

        initialiseHomeScreenListeners();
    }

    /**
     * Filling the list here means a new HomeScreen shows the current records at once without a
     * separate refresh call.
     */
    private void initialiseHomeScreenListeners()
    {
        // Populate the root shoot records list view.
        updateListViewWithExistingShootRecords();

        // Check for clicks on the shoot records list view, and show the options for the clicked record.
        mHomeScreenListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                clickShootRecordOnHomeScreen(position);
            }
        });

        mInsertShootRecordButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Switches the app to visible state 1 with no extra argument; no record is made
                // active first, unlike the open option in the record dialog.
                mMainActivity.setAppVisibleState(1, null);
            }
        });

        mSyncSettingsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mSyncSettingsScreen.showScreen();
            }
        });
    }

    public LinearLayout getLayout()
    {
        return mHomeScreenVerticalLayout;
    }

    /**
     * Rebuilds the adapter from scratch on every call, so it is the refresh step after any change
     * to the record list, such as a delete or rename.
     */
    public void updateListViewWithExistingShootRecords()
    {
        // Get a list of the shoot records that have been saved to storage.
        String[] shootRecordNamesForList = new String[ShootRecordManager.getListOfShootRecords().size()];
        // Each label is numbered from one and written at the same index as the record, so position
        // 0 in the list view is record 0 in the manager's list.
        for (int loop = 0; loop < ShootRecordManager.getListOfShootRecords().size(); loop++)
        {
            final ShootRecord record = ShootRecordManager.getListOfShootRecords().get(loop);

            // A record with no score sheets gets no label, leaving a null entry at its index in
            // the array.
            if (record.getListOfScoreSheets().size() > 0)
            {
                ScoreSheet sheet = record.getListOfScoreSheets().get(0);
                // Only the first score sheet decides the label: field, individual matchplay, team
                // matchplay, or otherwise a plain single-target shoot.
                if (sheet.isField())
                {
                    shootRecordNamesForList[loop] = Integer.toString(loop + 1) + ":  " + record.getRecordDate() + " " + record.getRecordName() +
                            ", Field, Starting Target " + record.getRecordTargets()[0];
                }
                else if (sheet.isMatchplayIndividuals())
                {
                    // Individual matchplay is labelled "with sets" when the first sheet reports
                    // set points, for example "2:  <date> <name>, Individual Matchplay with sets,
                    // Targets 4 and 5".
                    if (sheet.hasSetPoints())
                    {
                        shootRecordNamesForList[loop] = Integer.toString(loop + 1) + ":  " + record.getRecordDate() + " " + record.getRecordName() +
                                ", Individual Matchplay with sets, Targets " + record.getRecordTargets()[0] + " and " + record.getRecordTargets()[1];
                    }
                    else
                    {
                        shootRecordNamesForList[loop] = Integer.toString(loop + 1) + ":  " + record.getRecordDate() + " " + record.getRecordName() +
                                ", Individual Matchplay, Targets " + record.getRecordTargets()[0] + " and " + record.getRecordTargets()[1];
                    }
                }
                else if (sheet.isMatchplayTeams())
                {
                    // A male/female checkbox row index of -1 on the first sheet gives the Mixed
                    // Team label; any other value gives plain Team Matchplay.
                    if (sheet.getCheckboxMaleFemaleRowIndex(0) != -1)
                    {
                        shootRecordNamesForList[loop] = Integer.toString(loop + 1) + ":  " + record.getRecordDate() + " " + record.getRecordName() +
                                ", Team Matchplay, Targets " + record.getRecordTargets()[0] + " and " + record.getRecordTargets()[1];
                    }
                    else
                    {
                        shootRecordNamesForList[loop] = Integer.toString(loop + 1) + ":  " + record.getRecordDate() + " " + record.getRecordName() +
                                ", Mixed Team Matchplay, Targets " + record.getRecordTargets()[0] + " and " + record.getRecordTargets()[1];
                    }
                }
                else
                {
                    shootRecordNamesForList[loop] = Integer.toString(loop + 1) + ":  " + record.getRecordDate() + " " + record.getRecordName() +
                            ", Target " + record.getRecordTargets()[0];
                }
            }
        }

        // Create an array adapter to deal with displaying the shoot records list view data.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.mContext, R.layout.listview_itemlayout, shootRecordNamesForList);
        mHomeScreenListView.setAdapter(adapter);
    }

    private void clickShootRecordOnHomeScreen(int shootRecordIndex)
    {
        // Copied into a final local so the anonymous dialog listeners can read the clicked
        // position.
        final int index = shootRecordIndex;

        new AlertDialog.Builder(mMainActivity)
                .setTitle(R.string.shoot_record_dialog_title)
                .setItems(R.array.shoot_record_dialog_list, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int itemIndex)
                    {
                        // The item order matches the string array used for the dialog list: 0
                        // opens, 1 deletes, 2 renames.
                        switch (itemIndex)
                        {
                            // First item selected, so open the selected record.
                            case 0:
                                // The record is made active first, because state 2 sets the
                                // sheet buttons from the active record.
                                mShootRecordManager.changeActiveShootRecord(index);
                                mMainActivity.setAppVisibleState(2, null);
                                break;

                            // Second item selected, so ask the user if they're
                            // sure they want to delete this then process accordingly.
                            case 1:
                                // Deletion happens only after the user confirms with yes; no does
                                // nothing.
                                new AlertDialog.Builder(mMainActivity)
                                        .setMessage(R.string.delete_record_confirmation)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // The record leaves the in-memory list only if
                                                // storage deletion reports success, so on failure
                                                // the list and screen stay unchanged with no message
                                                // shown.
                                                if (DataStorage.deleteShootRecordFromStorage(index, true))
                                                {
                                                    ShootRecordManager.removeShootRecordFromList(index);
                                                    updateListViewWithExistingShootRecords();
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.no, null)
                                        .show();
                                break;

                            // Third item selected, so open a dialog to allow the user to enter another unique
                            // name for this record, then process the input accordingly.
                            case 2:
                                // The current name is read before the dialog opens, so it fills
                                // the prompt text and is later compared with the input.
                                final String currName = ShootRecordManager.getListOfShootRecords().get(index).getRecordName();
                                final EditText input = new EditText(mMainActivity);
                                new AlertDialog.Builder(mMainActivity)
                                        .setMessage(String.format(MainActivity.mContext.getString(R.string.enter_new_name_for_shoot_record), currName))
                                        .setView(input)
                                        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // Get the new name and validate it.
                                                String inputString = input.getText().toString();
                                                // Date and targets are kept unchanged, so only the
                                                // name part of the name-date-target uniqueness rule
                                                // can change.
                                                String currDate = ShootRecordManager.getListOfShootRecords().get(index).getRecordDate();
                                                String[] currTargets = ShootRecordManager.getListOfShootRecords().get(index).getRecordTargets();

                                                // An empty input is rejected with a toast and the
                                                // dialog closes without renaming.
                                                if (inputString.length() < 1)
                                                {
                                                    Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.must_enter_record_name),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                                else
                                                {
                                                    // If a record with this name, date and target(s) already exists, only allow the
                                                    // new name when it differs from the current name in case alone.
                                                    if (ShootRecordManager.shootRecordNameDateTargetNotUnique(inputString, currDate, currTargets))
                                                    {
                                                        if (!inputString.equalsIgnoreCase(currName))
                                                        {
                                                            Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.record_must_be_unique),
                                                                    Toast.LENGTH_LONG).show();
                                                            return;
                                                        }
                                                    }
                                                    // Slashes are invalid for filename purposes.
                                                    else if ((inputString.contains("/")) || (inputString.contains("\\")))
                                                    {
                                                        Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.record_name_no_slash),
                                                                Toast.LENGTH_LONG).show();
                                                        return;
                                                    }

                                                    // Otherwise the name is valid so rename this record.
                                                    mShootRecordManager.renameShootRecord(index, inputString);
                                                    updateListViewWithExistingShootRecords();
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .show();
                                break;
                        }
                    }
                })
                .show();
    }
}
