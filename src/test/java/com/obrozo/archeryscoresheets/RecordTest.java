/*
 * Tests records made through the prep screen and opened from the home list, on top of the AppTest
 * helpers that start the activity and drive its screens. Each test makes records with makeRecord,
 * then checks the app's visible state, the active record's fields and the home list rows. Filling
 * archer details advances through the record's sheets in order, and the sheets screen appears only
 * after the last one.
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Making, listing, opening, deleting and renaming shoot records from the home screen. */
public class RecordTest extends AppTest
{
    /**
     * Reads the text of a home list row straight from the list's adapter, whose items these tests
     * treat as strings.
     */
    private String homeListRow(int row)
    {
        return (String) ((ListView) view(R.id.shoot_records_list_view)).getAdapter().getItem(row);
    }

    @Test
    public void madeRecordOpensItsDetailsAndIsListedAtHome()
    {
        start();
        // The fifth argument, 2, gives the record two sheets and the sixth is the sheet type, as
        // the two asserts below confirm.
        makeRecord("Club shoot", "WA 70m", "5", "", 2, 1);

        assertEquals(MainActivity.STATE_ARCHER_DETAILS_INPUT_SCREEN, activity.getAppVisibleState());
        assertEquals(2, record().getNumSheetsInRecord());
        assertEquals(1, record().getScoreSheetType());
        enterDetails("Ann", "Archer", "Bowmen");
        enterDetails("Bob", "Bowman", "Bowmen");
        assertEquals(MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
        assertEquals("Ann", record().getListOfScoreSheets().get(0).getArcherGivenName(0, 0));
        assertEquals("Bob", record().getListOfScoreSheets().get(1).getArcherGivenName(0, 0));

        // Leaving the sheets screen first asks for confirmation, and only the positive answer
        // returns home.
        activity.onBackPressed();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.STATE_HOME_SCREEN, activity.getAppVisibleState());
        // The row text is the failure message, so a mismatch shows what the row actually held.
        assertTrue(homeListRow(0), homeListRow(0).endsWith("Club shoot, Target 5"));
    }

    @Test
    public void prepScreenRefusesEachMissingOrWrongField()
    {
        start();
        makeRecord("Club shoot", "WA 70m", "5", "", 1, 0);
        // The first record stays stored, so the last case, "club shoot", can be refused as a
        // duplicate that differs only in letter case.
        activity.setAppVisibleState(MainActivity.STATE_HOME_SCREEN, null);
        // Each row holds name, round, target, second target, sheet type and the string resource
        // name of the expected toast. The target rule depends on the type: "5" is refused for type
        // 34 with no second target, "25" for 38 and "A" for 39.
        String[][] refused = {
                {"", "WA 70m", "5", "", "0", "must_enter_record_name"},
                {"A/B", "WA 70m", "5", "", "0", "record_name_no_slash"},
                {"A\\B", "WA 70m", "5", "", "0", "record_name_no_slash"},
                {"Name", "", "5", "", "0", "must_enter_record_round"},
                {"Name", "WA/70", "5", "", "0", "round_name_no_slash"},
                {"Name", "WA 70m", "", "", "0", "must_enter_record_target"},
                {"Name", "WA 70m", "5", "", "34", "must_enter_record_target"},
                {"Name", "Field", "25", "", "38", "must_enter_record_target"},
                {"Name", "Field", "A", "", "39", "must_enter_record_target"},
                {"club shoot", "WA 70m", "5", "", "0", "record_must_be_unique"}};
        for (String[] fields : refused)
        {
            // Clears earlier toasts so the latest toast belongs to this attempt alone.
            ShadowToast.reset();
            makeRecord(fields[0], fields[1], fields[2], fields[3], 1, Integer.parseInt(fields[4]));
            // Looks the message up by its resource name so the comparison uses the app's own text.
            int messageId = activity.getResources().getIdentifier(fields[5], "string", activity.getPackageName());
            assertEquals(fields[5], activity.getString(messageId), ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.STATE_SHOOT_RECORD_PREP_SCREEN, activity.getAppVisibleState());
            activity.setAppVisibleState(MainActivity.STATE_HOME_SCREEN, null);
        }
        // Only the first valid record was kept, because every refused attempt added nothing.
        assertEquals(1, ShootRecordManager.getListOfShootRecords().size());
    }

    @Test
    public void matchplayRecordHasOneSheetAndTwoTargets()
    {
        start();
        // Asks for four sheets yet gets one; the second target "4" lands at index 1 of the
        // record's targets and of the sheet.
        makeRecord("Final", "Matchplay", "3", "4", 4, 34);

        assertEquals(1, record().getNumSheetsInRecord());
        assertEquals("4", record().getRecordTargets()[1]);
        assertEquals("4", sheet().getTargetNumber(1));
    }

    @Test
    public void openingPlainRecordAfterMatchplayEnablesSheetButtons()
    {
        start();
        makeRecord("Match", "Matchplay", "3", "4", 1, 35);
        makeRecord("Plain", "WA 70m", "5", "", 1, 0);
        activity.setAppVisibleState(MainActivity.STATE_HOME_SCREEN, null);
        activity.getHomeScreen().updateListViewWithExistingShootRecords();
        ListView homeList = view(R.id.shoot_records_list_view);

        // The tests do not rely on the list order; they find the plain record's row by its text.
        int plainRow = homeListRow(0).contains("Plain") ? 0 : 1;
        clickListRow(homeList, 1 - plainRow);
        chooseDialogItem(0);
        assertEquals("Match", record().getRecordName());
        // The matchplay record turns the next sheet button off, so opening the plain record
        // afterwards must turn it back on.
        assertFalse(view(R.id.button_next_sheet).isEnabled());
        activity.setAppVisibleState(MainActivity.STATE_HOME_SCREEN, null);
        clickListRow(homeList, plainRow);
        chooseDialogItem(0);

        assertEquals("Plain", record().getRecordName());
        assertTrue(view(R.id.button_next_sheet).isEnabled());
        assertTrue(view(R.id.button_add_sheet).isEnabled());
    }
}
