/*
 * Plays matchplay sheets through the UI. A record with two targets gets details for two sides,
 * then each side's table is filled by touching it and pressing score buttons. After each step the
 * assertions read set points, totals, shoot-off counts, closest-to-centre state and the winning
 * side from the current sheet, where -1 means no winner yet. Sheet type 34 is scored in set points
 * and type 37 in arrow totals.
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

/** Matchplay: set points, totals, the shoot-off, closest to centre and the winner. */
public class MatchplayTest extends AppTest
{
    private void startMatch(int sheetType)
    {
        start();
        // Matchplay needs both targets. The archers value of 1 does not matter, because a
        // matchplay record makes one sheet.
        makeRecord("Final", "Matchplay", "1", "2", 1, sheetType);
        enterDetails("Ann", "Archer", "Club");
        enterDetails("Bob", "Bowman", "Club");
    }

    private void shootSide(int side, int ends, String score)
    {
        touchTable(side);
        // Presses ends times the arrows per end for that side, so 3 ends of 3 arrows means 9
        // presses.
        for (int i = 0; i < ends * sheet().getEndArrowsInDistance(side); i++)
        {
            pressScore(score);
        }
        view(R.id.meters_entry_text).requestFocus();
        type(R.id.meters_entry_text, "70");
        click(R.id.button_done_entering_arrow_scores);
        // Checks that done went back to the sheets screen and did not stay on the arrow panel.
        assertEquals(MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
    }

    private void touchShootOffBox()
    {
        // The shoot-off boxes sit two rows below the top of the final table, in the column the
        // sheet gives for index 0.
        touchCell(sheet().getShootOffColumnIndex(0), sheet().getFinalTableTopOffsetFromTopMargin() + 2);
    }

    @Test
    public void setMatchIsWonAtSixSetPoints()
    {
        startMatch(34);
        shootSide(0, 3, "10");
        shootSide(1, 2, "9");
        // Side 0 shot three ends of 30 and side 1 two ends of 27. So ends 0 and 1 give side 0 two
        // points each, 4 in total. End 2 stays -1 while side 1 has not shot it.
        assertEquals(2, sheet().getSetPointsForEnd(0, 1));
        assertEquals(0, sheet().getSetPointsForEnd(1, 1));
        assertEquals(-1, sheet().getSetPointsForEnd(0, 2));
        assertEquals(4, sheet().getTotalTeamScoreOrSetPoints(0));
        assertEquals(-1, sheet().getWinningMatchplayTeamIndex());

        // Side 1's third end of three 10s ties side 0's 30, so each side takes one point: 5 to 1.
        touchTable(1);
        pressScore("10");
        pressScore("10");
        pressScore("10");
        click(R.id.button_done_entering_arrow_scores);
        assertEquals(1, sheet().getSetPointsForEnd(1, 2));
        assertEquals(5, sheet().getTotalTeamScoreOrSetPoints(0));
        assertEquals(1, sheet().getTotalTeamScoreOrSetPoints(1));

        shootSide(0, 1, "10");
        shootSide(1, 1, "8");
        assertEquals(7, sheet().getTotalTeamScoreOrSetPoints(0));
        // The fourth end, 30 against 24, brings side 0 to 7 points. That reaches six, so side 0
        // wins with no shoot-off, and touching the shoot-off box leaves the sheets screen showing.
        assertEquals(0, sheet().getWinningMatchplayTeamIndex());
        assertFalse(sheet().isShootOffRequired());
        touchShootOffBox();
        assertEquals(MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
        drawSheet();
    }

    @Test
    public void tiedMatchIsDecidedByShootOffThenClosestToCentre()
    {
        startMatch(37);
        shootSide(0, 4, "9");
        shootSide(1, 4, "9");
        // Every arrow scores 9, so both sides total 216 (24 arrows each), and the tie calls for a
        // shoot-off.
        assertEquals(216, sheet().getTotalTeamScoreOrSetPoints(1));
        assertTrue(sheet().isShootOffRequired());
        assertEquals(-1, sheet().getWinningMatchplayTeamIndex());

        touchShootOffBox();
        assertEquals(MainActivity.STATE_SHOOT_OFF_INPUT_SCREEN, activity.getAppVisibleState());
        assertEquals(View.VISIBLE, view(R.id.tb_shoot_off_team_two_archer_three).getVisibility());
        // One ticked box gives side 1 a shoot-off total of 1, and the lead.
        click(R.id.tb_shoot_off_team_two_archer_one);
        assertEquals(1, sheet().getShootOffTotal(1));
        assertEquals(1, sheet().getWinningMatchplayTeamIndex());

        // A box for side 0 levels the shoot-off at 1 each. Closest to centre must now decide it,
        // so the winner goes back to -1.
        click(R.id.tb_shoot_off_team_one_archer_two);
        assertTrue(sheet().isClosestToCentreRequired());
        assertEquals(-1, sheet().getWinningMatchplayTeamIndex());
        click(R.id.tb_ctc_team_one);
        assertEquals(0, sheet().getWinningMatchplayTeamIndex());
        // Clicking side 0's box again moves the mark to side 1, and the winner flips to 1.
        click(R.id.tb_ctc_team_one);
        assertTrue(((CheckBox) view(R.id.tb_ctc_team_two)).isChecked());
        assertEquals(1, sheet().getWinningMatchplayTeamIndex());

        click(R.id.button_done_shoot_off);
        assertEquals(MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
        drawSheet();
    }
}
