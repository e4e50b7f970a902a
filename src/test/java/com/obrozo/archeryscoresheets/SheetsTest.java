/*
 * Tests the score sheets screen's buttons through AppTest. Sheets are browsed with next and
 * previous, reordered, added, switched between arrows-per-end types, and signed. Arrow order and
 * red highlights must survive a type change, and the record's storage folder follows its type.
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

/** The score sheets screen's buttons: next, previous, add, archer order, arrows per end, signatures. */
public class SheetsTest extends AppTest
{
    /**
     * Flattens a distance's arrows end by end, adding "*" to red ones so comparisons cover
     * highlights as well as values.
     */
    private ArrayList<String> arrowsOfDistance(ScoreSheet sheet, int distance)
    {
        ArrayList<String> arrows = new ArrayList<String>();
        for (int end = 0; end < sheet.getEndsInDistance(distance); end++)
        {
            for (int arrow = 0; arrow < sheet.getEndArrowsInDistance(distance); arrow++)
            {
                arrows.add(sheet.getArrowScore(distance, end, arrow) + (sheet.highlightScoreInRed(distance, end, arrow) ? "*" : ""));
            }
        }
        return arrows;
    }

    @Test
    public void sheetsAreBrowsedAddedAndReordered()
    {
        start();
        makeRecord("Club shoot", "WA 70m", "5", "", 3, 0);
        for (String name : new String[] {"Ann", "Bob", "Cat"})
        {
            enterDetails(name, "Archer", "Bowmen");
        }
        assertEquals(0, record().getActiveScoreSheetIndex());
        click(R.id.button_next_sheet);
        assertEquals("Bob", sheet().getArcherGivenName(0, 0));
        // Going previous from sheet 0 wraps to the last sheet, Cat; next from Cat wraps back to
        // Ann.
        click(R.id.button_prev_sheet);
        click(R.id.button_prev_sheet);
        assertEquals("Cat", sheet().getArcherGivenName(0, 0));

        click(R.id.button_next_sheet);
        // Ann's sheet moves from index 0 to 1, Bob takes index 0, and the active index follows
        // Ann.
        click(R.id.button_change_archer_ordering);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, record().getActiveScoreSheetIndex());
        assertEquals("Ann", sheet().getArcherGivenName(0, 0));
        assertEquals("Bob", record().getListOfScoreSheets().get(0).getArcherGivenName(0, 0));

        // The added sheet gets the club and distance 1's 50 metres, which were set on the first
        // sheet, then opens archer details.
        record().getListOfScoreSheets().get(0).setDistanceMeters(1, 50, true);
        click(R.id.button_add_sheet);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, record().getNumSheetsInRecord());
        assertEquals(MainActivity.STATE_ARCHER_DETAILS_INPUT_SCREEN, activity.getAppVisibleState());
        assertEquals("Bowmen", sheet().getClubName(0));
        assertEquals(50, sheet().getDistanceMeters(1));
        enterDetails("Dan", "Archer", "Bowmen");
        assertEquals(3, record().getActiveScoreSheetIndex());
        assertEquals(MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
    }

    @Test
    public void arrowsPerEndChangeKeepsEveryArrowInOrder()
    {
        start();
        makeRecord("Club shoot", "WA 70m", "5", "", 1, 1);
        enterDetails("Ann", "Archer", "Bowmen");
        touchTable(0);
        // Twelve scores fill two ends of six arrows; the thirteenth, 9, starts end 2.
        for (String score : new String[] {"X", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "M", "9"})
        {
            pressScore(score);
        }
        // Field end1arrow5 is end 0, arrow 4 (the 7); replacing it with M after confirmation marks
        // it red.
        view(R.id.arrow_score_end1arrow5).requestFocus();
        pressScore("M");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        type(R.id.meters_entry_text, "70");
        click(R.id.button_done_entering_arrow_scores);
        ArrayList<String> before = arrowsOfDistance(sheet(), 0);
        File sixPerEndFolder = new File(storage(), record().getFolderNameForStorage());
        assertTrue(sixPerEndFolder.isDirectory());

        // Type 1 becomes type 2 with 3 arrows per end. The flat order is unchanged, so flat index
        // 4 is now end 1, arrow 1, "M*", and the 9 moves to end 4, arrow 0.
        click(R.id.button_arrows_per_end);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, record().getScoreSheetType());
        assertEquals(3, sheet().getEndArrowsInDistance(0));
        assertEquals(before, arrowsOfDistance(sheet(), 0));
        assertEquals("M*", arrowsOfDistance(sheet(), 0).get(4));
        assertEquals("9", sheet().getArrowScore(0, 4, 0));
        // Its folder name changes with the type, so the old folder is gone and a new one exists.
        assertFalse(sixPerEndFolder.exists());
        assertTrue(new File(storage(), record().getFolderNameForStorage()).isDirectory());

        // Switching back to type 1 restores the same list, with the 9 at end 2, arrow 0 again.
        click(R.id.button_arrows_per_end);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, record().getScoreSheetType());
        assertArrayEquals(before.toArray(), arrowsOfDistance(sheet(), 0).toArray());
        assertEquals("9", sheet().getArrowScore(0, 2, 0));
    }

    @Test
    public void signatureIsDrawnIntoItsBoxAndCleared()
    {
        start();
        makeRecord("Club shoot", "WA 70m", "5", "", 1, 0);
        enterDetails("Ann", "Archer", "Bowmen");
        int signatureRow = sheet().getFinalTableTopOffsetFromTopMargin() + sheet().getNumDistances() + 5;
        // Column 7 of the signature row is the second box, so only signature two is set.
        touchCell(7, signatureRow);
        assertEquals(MainActivity.STATE_SIGNATURES_INPUT_SCREEN, activity.getAppVisibleState());
        sign();
        assertEquals(MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
        assertNull(sheet().getSignatureOne());
        // The drawn signature is scaled to fit within the signature box's width and height.
        assertTrue(sheet().getSignatureTwo().getWidth() <= Dimensions.getSignatureWidth(false));
        assertTrue(sheet().getSignatureTwo().getHeight() <= Dimensions.getSignaturesHeight(false));

        touchCell(7, signatureRow);
        // Clearing and finishing leaves no second signature.
        click(R.id.button_clear_signature);
        click(R.id.button_done_signature);
        assertNull(sheet().getSignatureTwo());
    }
}
