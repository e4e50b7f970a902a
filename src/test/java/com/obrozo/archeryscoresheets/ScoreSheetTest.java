/*
 * Tests ScoreSheet on its own, with no activity, by building sheets of a given type and writing
 * arrows straight into them. Scores are checked as per-end, per-distance and overall totals plus
 * counted columns, set points for matchplay types, readiness to submit and the grid layout for
 * sheet types 0 to 39. The sheet and shootEnd helpers give every case the same round, date and
 * targets "1" and "2".
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sheet's rules: valid scores, counts per scoring format, set points, completeness and layout. */
@RunWith(RobolectricTestRunner.class)
public class ScoreSheetTest
{
    /**
     * Each sheet gets the same date, round and targets; only the type varies.
     */
    private static ScoreSheet sheet(int sheetType)
    {
        return new ScoreSheet(sheetType, "2026-12-16", "Round", new String[] {"1", "2"}, null, null, 0);
    }

    /**
     * Writes the scores into arrows 0, 1, 2 and so on of one end, with the same two flags each
     * time.
     */
    private static void shootEnd(ScoreSheet sheet, int distance, int end, String... scores)
    {
        for (int arrow = 0; arrow < scores.length; arrow++)
        {
            sheet.setArrowScore(distance, end, arrow, scores[arrow], false, true);
        }
    }

    @Test
    public void onlyScoreButtonLabelsAreScoresAndBlankOnlyWhenAccepted()
    {
        for (String score : new String[] {"X", "10", "5", "1", "M"})
        {
            assertTrue(score, ScoreSheet.arrowScoreStringIsValid(score, false));
        }
        // Lower-case letters, 11, 0, empty, blank and null are all refused, and blank is accepted
        // only when the second argument is true.
        for (String notScore : new String[] {"x", "11", "0", "m", "", " ", null})
        {
            assertFalse(notScore, ScoreSheet.arrowScoreStringIsValid(notScore, false));
        }
        assertTrue(ScoreSheet.arrowScoreStringIsValid(" ", true));
        assertFalse(ScoreSheet.archerGivenNameIsValid("  "));
        assertTrue(ScoreSheet.clubIsValid("Bowmen"));
    }

    @Test
    public void goldsAndXsFollowTheScoringFormat()
    {
        // Sheet type, an end of six arrows, then its score, Xs (-1: not counted), hits and golds.
        Object[][] cases = {
                {0, new String[] {"X", "10", "9", "1", "M", "M"}, 30, 1, 4, 2},
                {18, new String[] {"10", "10", "9", "8", "1", "M"}, 38, -1, 5, 3},
                {10, new String[] {"9", "9", "7", "1", "M", "M"}, 26, -1, 4, 2},
                {30, new String[] {"5", "5", "4", "M", "M", "M"}, 14, -1, 3, 2}};
        // Worked example: type 0 with X,10,9,1,M,M scores 10+10+9+1 = 30, with 1 X, 4 hits (the
        // non-M arrows) and 2 golds (X and 10). Type 18 counts 10, 10 and 9 as golds, type 10
        // counts its two 9s and type 30 its two 5s.
        for (Object[] c : cases)
        {
            ScoreSheet sheet = sheet((Integer) c[0]);
            shootEnd(sheet, 0, 0, (String[]) c[1]);
            assertEquals(c[2], sheet.getEndArrowScore(0, 0));
            assertEquals(c[2], sheet.getOverallTotalScore());
            // Columns 0, 1 and 2 are Xs, hits and golds; a type that does not count Xs returns -1
            // for column 0.
            for (int count = 0; count < 3; count++)
            {
                assertEquals("type " + c[0] + " count " + count, c[3 + count], sheet.getThisTotalsColumnThisDistance(count, 0));
                assertEquals(c[3 + count], sheet.getThisOverallTotalsColumn(count));
            }
        }
        // Field type 38 is scored at distance 1 with 6,5,M, and its gold column counts only the 6.
        // Worcester type 29 counts the two 5s among 5,4,5,M,1.
        ScoreSheet field = sheet(38);
        shootEnd(field, 1, 0, "6", "5", "M");
        assertEquals(1, field.getThisOngoingTotalThisDistance(2, 1));
        ScoreSheet worcester = sheet(29);
        shootEnd(worcester, 0, 0, "5", "4", "5", "M", "1");
        assertEquals(2, worcester.getThisOngoingTotalThisDistance(2, 0));
    }

    @Test
    public void setPointsWaitForBothSidesAndTieAtFiveNeedsShootOff()
    {
        // In type 34 the two sides shoot on distances 0 and 1, and an end has no points (-1) until
        // both sides have shot it. 28 against 28 gives 1 point each. In ends 1 to 4 the winning
        // side alternates, each win giving 2 points, so the match ends 5 to 5 and needs a
        // shoot-off.
        ScoreSheet match = sheet(34);
        shootEnd(match, 0, 0, "10", "9", "9");
        assertEquals(-1, match.getSetPointsForEnd(0, 0));
        assertEquals(-1, match.getTotalTeamScoreOrSetPoints(0));
        shootEnd(match, 1, 0, "10", "9", "9");
        assertEquals(1, match.getSetPointsForEnd(1, 0));
        for (int end = 1; end < 5; end++)
        {
            shootEnd(match, end % 2, end, "10", "10", "10");
            shootEnd(match, 1 - end % 2, end, "9", "9", "9");
        }
        assertEquals(5, match.getTotalTeamScoreOrSetPoints(0));
        assertEquals(5, match.getTotalTeamScoreOrSetPoints(1));
        assertTrue(match.isShootOffRequired());
        assertTrue(match.isClosestToCentreRequired());
        assertFalse(match.isShootOffCompleteOrNotRequired());
        // The shoot-off is settled in favour of side 0, which then wins.
        match.setShootOff(true, 0, 0, true);
        assertEquals(0, match.getWinningMatchplayTeamIndex());
        assertTrue(match.isShootOffCompleteOrNotRequired());

        // Type 35 has no sets: side 0's total is its score, 10+9+9 = 28, and an unshot side stays
        // -1.
        ScoreSheet noSets = sheet(35);
        shootEnd(noSets, 0, 0, "10", "9", "9");
        assertEquals(28, noSets.getTotalTeamScoreOrSetPoints(0));
        assertEquals(-1, noSets.getTotalTeamScoreOrSetPoints(1));
        assertEquals(-1, noSets.getSetPointsForEnd(0, 0));
    }

    /**
     * Dummy data fills the arrows, then every name, club, team name and index of both teams and
     * the peg colour are set.
     */
    private static ScoreSheet completeSheet(int sheetType)
    {
        ScoreSheet sheet = sheet(sheetType);
        sheet.autoCompleteWithDummyData();
        for (int team = 0; team < 2; team++)
        {
            for (int archer = 0; archer < sheet.getNumArchersPerTeam(); archer++)
            {
                sheet.setArcherGivenName("Ann", team, archer, true);
                sheet.setArcherSurname("Archer", team, archer, true);
            }
            sheet.setClubName("Bowmen", team, true);
            sheet.setMatchplayTeamName("Team", team, true);
            sheet.setArcherSexIndex(0, team, true);
            sheet.setArcherAgeGroupIndex(0, team, true);
            sheet.setArcherBowTypeIndex(0, team, true);
        }
        sheet.setArcherPegColourIndex(0, true);
        // The sheet is proven ready here, so in each later check the single changed value is the
        // only reason it becomes not ready.
        assertTrue("type " + sheetType, sheet.readyToSubmit());
        return sheet;
    }

    @Test
    public void readyToSubmitNeedsEveryDetailArrowDistanceAndSignature()
    {
        ScoreSheet indoor = completeSheet(8);
        // Each block restores a complete sheet and then removes one thing: team 0's sex, an arrow
        // blanked at end 9, distance 0's metres, or the second signature.
        indoor.setArcherSexIndex(-1, 0, true);
        assertFalse(indoor.readyToSubmit());
        indoor = completeSheet(8);
        indoor.setArrowScore(0, 9, 2, " ", false, true);
        assertFalse(indoor.readyToSubmit());
        indoor = completeSheet(8);
        indoor.setDistanceMeters(0, 0, true);
        assertFalse(indoor.readyToSubmit());
        indoor = completeSheet(8);
        indoor.setSignatureTwo(null, true);
        assertFalse(indoor.readyToSubmit());

        // Mixed teams type 36 still submits without team 1's sex, but a blank team name stops it.
        ScoreSheet mixedTeams = completeSheet(36);
        mixedTeams.setArcherSexIndex(-1, 1, true);
        assertTrue(mixedTeams.readyToSubmit());
        mixedTeams.setMatchplayTeamName(" ", 1, true);
        assertFalse(mixedTeams.readyToSubmit());

        // Field type 38 submits with 0 metres at distance 1, but not without a peg colour.
        ScoreSheet field = completeSheet(38);
        field.setDistanceMeters(1, 0, true);
        assertTrue(field.readyToSubmit());
        field.setArcherPegColourIndex(-1, true);
        assertFalse(field.readyToSubmit());
    }

    @Test
    public void everyTypeFitsTheGridWithTablesApart()
    {
        // For every type, each distance table starts below the header row, which is team 1's row
        // for matchplay. Tables sharing a top row must be at least 8 columns apart; otherwise one
        // must start more than its end count plus 1 rows below the other.
        for (int type = 0; type < 40; type++)
        {
            ScoreSheet sheet = sheet(type);
            int headerEnd = sheet.getRoundAndDateRowIndex(sheet.isMatchplayIndividuals() || sheet.isMatchplayTeams() ? 1 : 0);
            for (int d = 0; d < sheet.getNumDistances(); d++)
            {
                int top = sheet.getDistanceTopOffsetFromTopMargin(d);
                assertTrue("type " + type, top > headerEnd);
                for (int other = 0; other < d; other++)
                {
                    boolean sideBySide = sheet.getDistanceTopOffsetFromTopMargin(other) == top;
                    assertTrue("type " + type, sideBySide ? sheet.getDistanceLeftOffsetFromLeftMargin(d) >= 8
                            : top > sheet.getDistanceTopOffsetFromTopMargin(other) + sheet.getEndsInDistance(other) + 1);
                }
                // The final table must also start below every distance table.
                assertTrue("type " + type, sheet.getFinalTableTopOffsetFromTopMargin() > top + sheet.getEndsInDistance(d) + 1);
            }
            // The pixel bottom of the signatures is the margin, plus the rows down to three past
            // the final table's distance rows, plus the signature offset and height; it must fit
            // within SCORESHEET_HEIGHT.
            int signatureBottom = Dimensions.getLeftAndTopMargin(false) + Dimensions.getHeightOfThisManyRows(false, sheet.getFinalTableTopOffsetFromTopMargin() + sheet.getNumDistances() + 3)
                    + Dimensions.getSigsOffsetFromTopOfSigsBox(false) + Dimensions.getSignaturesHeight(false);
            assertTrue("type " + type, signatureBottom < Dimensions.SCORESHEET_HEIGHT);
        }
    }
}
