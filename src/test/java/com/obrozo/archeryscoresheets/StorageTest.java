/*
 * Tests that records persist in storage through AppTest's restart, which reloads the app from the
 * saved files. Values set through the panels must come back unchanged after a restart. Deleting,
 * renaming, and changing the round or target must remove or move the record's folder.
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Records kept on storage: saved on pause, loaded at start, deleted, renamed and moved. */
public class StorageTest extends AppTest
{
    /**
     * Opens distance 0, enters 70 metres, starts at end 1 arrow 1, presses each score in turn,
     * then finishes.
     */
    private void scoreFirstEnd(String... scores)
    {
        touchTable(0);
        view(R.id.meters_entry_text).requestFocus();
        type(R.id.meters_entry_text, "70");
        view(R.id.arrow_score_end1arrow1).requestFocus();
        for (String score : scores)
        {
            pressScore(score);
        }
        click(R.id.button_done_entering_arrow_scores);
    }

    @Test
    public void pausedRecordIsListedAndOpensWithEveryValue()
    {
        start();
        makeRecord("Club shoot", "WA 70m", "5", "", 1, 0);
        enterDetails("Ann", "Archer", "Bowmen");
        scoreFirstEnd("X", "10", "9");
        touchTable(0);
        ((EditText) view(R.id.arrow_score_end1arrow1)).requestFocus();
        // The first arrow, X, is overwritten with 8 after confirmation, so it loads back red while
        // the untouched 9 does not.
        pressScore("8");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        click(R.id.button_done_entering_arrow_scores);
        // Column 2 of the signature row is the first signature box.
        touchCell(2, sheet().getFinalTableTopOffsetFromTopMargin() + sheet().getNumDistances() + 5);
        sign();
        assertNotNull(sheet().getSignatureOne());

        // Restarting reloads the record, which must come back with every value, a signature at
        // full width and no unsaved changes.
        restart();
        assertEquals(1, ((ListView) view(R.id.shoot_records_list_view)).getAdapter().getCount());
        ScoreSheet loaded = sheet();
        assertEquals("Ann", loaded.getArcherGivenName(0, 0));
        assertEquals("Archer", loaded.getArcherSurname(0, 0));
        assertEquals("Bowmen", loaded.getClubName(0));
        assertEquals(0, loaded.getArcherSexIndex(0));
        assertEquals(0, loaded.getArcherBowTypeIndex(0));
        assertEquals(70, loaded.getDistanceMeters(0));
        assertEquals("8", loaded.getArrowScore(0, 0, 0));
        assertTrue(loaded.highlightScoreInRed(0, 0, 0));
        assertEquals("9", loaded.getArrowScore(0, 0, 2));
        assertFalse(loaded.highlightScoreInRed(0, 0, 2));
        assertEquals(" ", loaded.getArrowScore(0, 0, 3));
        assertEquals(Dimensions.getSignatureWidth(false), loaded.getSignatureOne().getWidth());
        assertFalse(loaded.isDirty());
    }

    @Test
    public void recordsLoadInTheirListOrder()
    {
        start();
        // Records are made in the order Beta, Alpha, Gamma and listed newest first, not by name;
        // the same order must return after restart.
        for (String name : new String[] {"Beta", "Alpha", "Gamma"})
        {
            makeRecord(name, "Round", "1", "", 1, 8);
            enterDetails("Ann", "Archer", "Bowmen");
        }
        String[] names = new String[3];
        for (int i = 0; i < 3; i++)
        {
            names[i] = ShootRecordManager.getListOfShootRecords().get(i).getRecordName();
        }
        assertArrayEquals(new String[] {"Gamma", "Beta", "Alpha"}, names);

        restart();
        for (int i = 0; i < 3; i++)
        {
            assertEquals(names[i], ShootRecordManager.getListOfShootRecords().get(i).getRecordName());
        }
    }

    @Test
    public void deletingAndRenamingChangeTheRecordFolder() throws Exception
    {
        start();
        makeRecord("Old", "Round", "1", "", 1, 8);
        enterDetails("Ann", "Archer", "Bowmen");
        makeRecord("Other", "Round", "2", "", 1, 8);
        enterDetails("Bob", "Bowman", "Bowmen");
        activity.getHomeScreen().updateListViewWithExistingShootRecords();
        activity.setAppVisibleState(MainActivity.STATE_HOME_SCREEN, null);
        ListView homeList = view(R.id.shoot_records_list_view);
        // Newest first puts "Old" at index 1.
        ShootRecord old = ShootRecordManager.getListOfShootRecords().get(1);
        File oldFolder = new File(storage(), old.getFolderNameForStorage());
        assertTrue(oldFolder.isDirectory());

        clickListRow(homeList, 1);
        // Dialog item 2 renames; the new name goes into the first child of the dialog's custom
        // view.
        chooseDialogItem(2);
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("New");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(oldFolder.exists());
        assertTrue(new File(storage(), old.getFolderNameForStorage()).isDirectory());
        assertTrue(((String) homeList.getAdapter().getItem(1)).contains("New"));

        File renamedFolder = new File(storage(), old.getFolderNameForStorage());
        // A zip named after the folder is made by hand to check that deleting, through dialog item
        // 1, removes it too.
        File zip = new File(storage(), old.getFolderNameForStorage() + ".zip");
        assertTrue(zip.createNewFile());
        clickListRow(homeList, 1);
        chooseDialogItem(1);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(renamedFolder.exists());
        assertFalse(zip.exists());
        assertEquals(1, homeList.getAdapter().getCount());
    }

    @Test
    public void newRoundAndTargetMoveTheRecordWithEverySheet()
    {
        start();
        makeRecord("Club shoot", "WA 70m", "5", "", 2, 0);
        enterDetails("Ann", "Archer", "Bowmen");
        enterDetails("Bob", "Bowman", "Bowmen");
        File oldFolder = new File(storage(), record().getFolderNameForStorage());
        // The second sheet is stored as Data1.txt in the record's folder.
        assertTrue(new File(oldFolder, "Data1.txt").exists());

        // The round and target are changed in the first sheet's details. The folder moves, and
        // after restart the second sheet also has target "7" and keeps its archer.
        touchCell(0, 0);
        type(R.id.edit_archer_round, "WA 60m");
        type(R.id.edit_archer_target, "7");
        click(R.id.button_done_entering_archer_details);
        assertFalse(oldFolder.exists());
        assertTrue(new File(storage(), record().getFolderNameForStorage() + "/Data1.txt").exists());

        restart();
        assertEquals("WA 60m", record().getRecordRound());
        assertEquals("7", record().getRecordTargets()[0]);
        assertEquals("7", record().getListOfScoreSheets().get(1).getTargetNumber(0));
        assertEquals("Bob", record().getListOfScoreSheets().get(1).getArcherGivenName(0, 0));
    }
}
