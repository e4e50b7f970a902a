package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for making a new shoot record for today: name, round, target(s), number of archers and
 * sheet type. Creating it opens the archer details panel for the record's first sheet.
 */
public class ShootRecordPrepScreen
{
    private MainActivity mMainActivity;
    private ShootRecordManager mShootRecordManager;
    private ArcherDetailsPanel mArcherDetailsPanel;
    private LinearLayout mPrepScreenVerticalLayout;
    private EditText mRecordNameEditText;
    private EditText mRecordRoundEditText;
    private EditText mRecordTargetEditText;
    private EditText mRecordTargetTwoEditText;
    private Spinner mNumberOfArchersSpinner;
    private Spinner mSheetTypeSpinner;

    public ShootRecordPrepScreen(Activity activity, ShootRecordManager shootRecordManager, ArcherDetailsPanel archerDetailsPanel)
    {
        mMainActivity = (MainActivity) activity;
        mShootRecordManager = shootRecordManager;
        mArcherDetailsPanel = archerDetailsPanel;
        mPrepScreenVerticalLayout = (LinearLayout) activity.findViewById(R.id.shoot_record_prep_screen_vertical_layout);
        mRecordNameEditText = (EditText) activity.findViewById(R.id.edit_record_name);
        mRecordRoundEditText = (EditText) activity.findViewById(R.id.edit_record_round);
        mRecordTargetEditText = (EditText) activity.findViewById(R.id.edit_record_target);
        mRecordTargetTwoEditText = (EditText) activity.findViewById(R.id.edit_record_target_two);
        mNumberOfArchersSpinner = (Spinner) activity.findViewById(R.id.spinner_number_of_archers);
        mSheetTypeSpinner = (Spinner) activity.findViewById(R.id.spinner_sheet_type);

        ((Button) activity.findViewById(R.id.button_create_shoot_record)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                createShootRecord();
            }
        });
    }

    public LinearLayout getLayout()
    {
        return mPrepScreenVerticalLayout;
    }

    /**
     * Checks the fields, showing a toast for the first that fails, then makes the record with its
     * sheets (one for matchplay) and asks for the details of its first archer.
     */
    private void createShootRecord()
    {
        String name = mRecordNameEditText.getText().toString();
        String round = mRecordRoundEditText.getText().toString();
        int sheetType = mSheetTypeSpinner.getSelectedItemPosition();
        // A sheet of the type answers what kind of record it makes.
        ScoreSheet typeSheet = new ScoreSheet(sheetType, "", "", new String[] {" ", " "}, null, null, 0);
        boolean matchplay = typeSheet.isMatchplayIndividuals() || typeSheet.isMatchplayTeams();
        String[] targets = {mRecordTargetEditText.getText().toString(), matchplay ? mRecordTargetTwoEditText.getText().toString() : " "};
        // Records sort by date then name, so the date is written year first.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        int messageId = 0;
        if (name.length() < 1)
        {
            messageId = R.string.must_enter_record_name;
        }
        else if (name.contains("/") || name.contains("\\"))
        {
            messageId = R.string.record_name_no_slash;
        }
        else if (round.length() < 1)
        {
            messageId = R.string.must_enter_record_round;
        }
        else if (round.contains("/") || round.contains("\\"))
        {
            messageId = R.string.round_name_no_slash;
        }
        else if (targets[0].length() < 1 || (matchplay && targets[1].length() < 1) || (typeSheet.isField() && !isStartingTarget(targets[0])))
        {
            // A field record's starting target is a target number, since the arrow panel counts from it.
            messageId = R.string.must_enter_record_target;
        }
        else if (ShootRecordManager.shootRecordNameDateTargetNotUnique(name, date, targets))
        {
            messageId = R.string.record_must_be_unique;
        }

        if (messageId != 0)
        {
            Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(messageId), Toast.LENGTH_LONG).show();
            return;
        }

        int numberOfSheets = matchplay ? 1 : mNumberOfArchersSpinner.getSelectedItemPosition() + 1;
        mShootRecordManager.insertNewShootRecordWithSheets(name, date, round, targets, numberOfSheets, null, null, sheetType);
        mArcherDetailsPanel.showPanel(ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet(), 0, false, true);
    }

    private static boolean isStartingTarget(String target)
    {
        try
        {
            int targetNumber = Integer.parseInt(target);
            return targetNumber >= 1 && targetNumber <= 24;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
