/*
 * Drives the arrow scores panel the way a user does: touching a distance table, focusing arrow
 * fields by resource name and pressing score buttons. The helpers make a record with given archers
 * and type, locate arrow views and read which score buttons are visible. Assertions compare what
 * was pressed with the sheet's arrow strings, totals and highlights, and check the panels opened
 * by touching each part of every sheet type.
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Entering arrow scores through the arrow scores panel and the totals the sheet shows for them. */
public class ScoringTest extends AppTest
{
    /**
     * Every record uses targets "1" and "2", with one details entry per archer sheet.
     */
    private void startWithRecord(int sheetType, int archers)
    {
        start();
        makeRecord("Shoot", "Round", "1", "2", archers, sheetType);
        for (int i = 0; i < archers; i++)
        {
            enterDetails("Archer" + i, "Surname", "Club");
        }
    }

    /**
     * View names are 1-based while sheet indices are 0-based: focusArrow(1, 4) is end 0, arrow 3
     * on the sheet.
     */
    private void focusArrow(int end, int arrow)
    {
        view(activity.getResources().getIdentifier("arrow_score_end" + end + "arrow" + arrow, "id", activity.getPackageName())).requestFocus();
    }

    /**
     * Types the metres while the field has focus, then moves focus to the first arrow as a user
     * would.
     */
    private void enterDistance(String metres)
    {
        view(R.id.meters_entry_text).requestFocus();
        type(R.id.meters_entry_text, metres);
        focusArrow(1, 1);
    }

    /**
     * The buttons are checked in a fixed order covering every format, so the returned labels come
     * out in that order. Only shown buttons count.
     */
    private String[] shownScoreButtons()
    {
        ArrayList<String> labels = new ArrayList<String>();
        for (String name : new String[] {"yellow_x", "yellow_10", "yellow_9", "red_8", "red_7", "blue_6", "blue_5", "black_4", "black_3", "white_2", "white_1", "green_m",
                "5zone_yellow_9", "5zone_red_7", "5zone_blue_5", "5zone_black_3", "5zone_white_1", "5zone_green_m",
                "worcester_white_5", "worcester_black_4", "worcester_black_3", "worcester_black_2", "worcester_black_1", "worcester_green_m",
                "5zoneColoured_yellow_5", "5zoneColoured_red_4", "5zoneColoured_blue_3", "5zoneColoured_black_2", "5zoneColoured_white_1", "5zoneColoured_green_m",
                "6zone_yellow_6", "6zone_black_5", "6zone_black_4", "6zone_black_3", "6zone_black_2", "6zone_black_1", "6zone_green_m"})
        {
            Button button = view(activity.getResources().getIdentifier("button_" + name + "_score", "id", activity.getPackageName()));
            if (button.isShown()) labels.add(button.getText().toString());
        }
        return labels.toArray(new String[0]);
    }

    @Test
    public void fitaEndShowsItsTotalsAndEditsAskFirst()
    {
        startWithRecord(0, 1);
        touchTable(0);
        assertEquals(MainActivity.STATE_ARROW_SCORES_INPUT_SCREEN, activity.getAppVisibleState());
        // X, 10, 9, M give an end of 29, with 3 hits, 2 golds and 1 X in the checks below.
        for (String score : new String[] {"X", "10", "9", "M"})
        {
            pressScore(score);
        }

        ScoreSheet sheet = sheet();
        assertEquals(29, sheet.getEndArrowScore(0, 0));
        assertEquals(29, sheet.getProgTotal(0, 0));
        assertTrue(((TextView) view(R.id.label_end1_total)).getText().toString().endsWith("29"));
        assertEquals(3, sheet.getThisTotalBetweenEndTotalAndProgTotal(0, 0, 0));
        assertEquals(2, sheet.getThisTotalBetweenEndTotalAndProgTotal(1, 0, 0));
        assertArrayEquals(new int[] {1, 3, 2}, new int[] {sheet.getThisOngoingTotalThisDistance(0, 0), sheet.getThisOngoingTotalThisDistance(1, 0), sheet.getThisOngoingTotalThisDistance(2, 0)});
        assertTrue(sheet.highlightEndTotalInYellow(0, 0));
        assertFalse(sheet.highlightScoreInRed(0, 0, 1));

        // Arrow field 2 already holds 10, so pressing 8 asks for confirmation first; the changed
        // arrow is then marked red.
        focusArrow(1, 2);
        pressScore("8");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("8", sheet.getArrowScore(0, 0, 1));
        assertTrue(sheet.highlightScoreInRed(0, 0, 1));

        // Undo on arrow field 4, the M, blanks it to " "; the progress total is 27 = 10+8+9 after
        // the earlier change.
        focusArrow(1, 4);
        click(R.id.button_undo_arrow);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ", sheet.getArrowScore(0, 0, 3));
        assertEquals(27, sheet.getProgTotal(0, 0));

        // Done is refused with a toast until a distance is entered.
        click(R.id.button_done_entering_arrow_scores);
        assertEquals(activity.getString(R.string.enter_the_distance), ShadowToast.getTextOfLatestToast());
        enterDistance("70");
        click(R.id.button_done_entering_arrow_scores);
        assertEquals(MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
        assertEquals(70, sheet.getDistanceMeters(0));
    }

    @Test
    public void eachScoringFormatShowsAndScoresByItsOwnButtons()
    {
        // Each type is paired by position with its expected button labels in display order.
        int[] sheetTypes = {0, 10, 29, 25, 30, 38};
        String[][] buttons = {
                {"X", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "M"},
                {"9", "7", "5", "3", "1", "M"},
                {"5", "4", "3", "2", "1", "M"},
                {"10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "M"},
                {"5", "4", "3", "2", "1", "M"},
                {"6", "5", "4", "3", "2", "1", "M"}};
        start();
        for (int i = 0; i < sheetTypes.length; i++)
        {
            activity.setAppVisibleState(MainActivity.STATE_HOME_SCREEN, null);
            // The index in the name keeps each record unique.
            makeRecord("Shoot " + i, "Round", "1", "", 1, sheetTypes[i]);
            enterDetails("Ann", "Archer", "Club");
            touchTable(0);
            assertArrayEquals("type " + sheetTypes[i], buttons[i], shownScoreButtons());
            pressScore(buttons[i][0]);
            pressScore(buttons[i][1]);
            assertEquals(buttons[i][1], sheet().getArrowScore(0, 0, 1));
            // X is worth 10, so type 0 gives 10+10 = 20; type 10 gives 9+7 = 16.
            int top = buttons[i][0].equals("X") ? 10 : Integer.parseInt(buttons[i][0]);
            assertEquals(top + Integer.parseInt(buttons[i][1]), sheet().getEndArrowScore(0, 0));
        }
    }

    @Test
    public void everySheetTypeDrawsAndEachPartOpensItsPanel()
    {
        start();
        // Covers sheet types 0 to 39. Cell (0,0) and the cell up and left of the last checkbox
        // column's bow type row both open archer details. For matchplay, the row above team 1's
        // club row opens Bob's details.
        for (int type = 0; type < 40; type++)
        {
            activity.setAppVisibleState(MainActivity.STATE_HOME_SCREEN, null);
            makeRecord("Type " + type, "Round", "1", "2", 1, type);
            boolean matchplay = sheet().isMatchplayIndividuals() || sheet().isMatchplayTeams();
            enterDetails("Ann", "Archer", "Club");
            if (matchplay) enterDetails("Bob", "Bowman", "Club");
            ScoreSheet sheet = sheet();
            String message = "type " + type;

            touchCell(0, 0);
            assertEquals(message, MainActivity.STATE_ARCHER_DETAILS_INPUT_SCREEN, activity.getAppVisibleState());
            activity.onBackPressed();
            touchCell(sheet.getCheckboxColumnIndex(sheet.getNumCheckboxColumns() - 1) - 1, sheet.getCheckboxBowTypeRowIndex(0) - 1);
            assertEquals(message, MainActivity.STATE_ARCHER_DETAILS_INPUT_SCREEN, activity.getAppVisibleState());
            activity.onBackPressed();
            if (matchplay)
            {
                touchCell(0, sheet.getClubAndTargetRowIndex(1) - 1);
                assertEquals(message, "Bob", ((TextView) view(R.id.edit_archer_name)).getText().toString());
                activity.onBackPressed();
            }
            for (int distance = 0; distance < sheet.getNumDistances(); distance++)
            {
                touchTable(distance);
                assertEquals(message, MainActivity.STATE_ARROW_SCORES_INPUT_SCREEN, activity.getAppVisibleState());
                // Back leaves the arrow panel even with metres typed.
                type(R.id.meters_entry_text, "50");
                activity.onBackPressed();
                assertEquals(message, MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
            }
            // The signature row is 5 rows past the final table's distance rows; columns 2 and 7
            // are the two signature boxes.
            int signatureRow = sheet.getFinalTableTopOffsetFromTopMargin() + sheet.getNumDistances() + 5;
            for (int column : new int[] {2, 7})
            {
                touchCell(column, signatureRow);
                assertEquals(message, MainActivity.STATE_SIGNATURES_INPUT_SCREEN, activity.getAppVisibleState());
                activity.onBackPressed();
            }

            // Dummy data fills every value, then the sheet is drawn once at full size and once
            // through drawSheet.
            sheet.autoCompleteWithDummyData();
            Bitmap fullSize = Bitmap.createBitmap(Dimensions.SCORESHEET_WIDTH, Dimensions.SCORESHEET_HEIGHT, Bitmap.Config.ARGB_8888);
            ScoreSheetsView.drawAllValuesOnTheScoresheet(new Canvas(fullSize), sheet, false);
            drawSheet();
        }
    }
}
