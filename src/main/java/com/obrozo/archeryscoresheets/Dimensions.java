package com.obrozo.archeryscoresheets;

/**
 * Converts the fixed 1180 x 1888 scoresheet layout into pixel sizes. When scaledToDrawingSize is
 * true, each method reads the current scaled size from ScoreSheetsView, so that size must be set
 * first. A scaled size of zero makes every scaled result zero.
 */
public class Dimensions
{
    // CONSTANTS RELATING TO SCORESHEET DIMENSIONS
    public static final int SCORESHEET_WIDTH = 1180;
    public static final int SCORESHEET_HEIGHT = 1888;
    private static final int SCORESHEET_TEXT_SIZE = 26;
    private static final int SCORESHEET_TEXT_OFFSET_FROM_TOP_OF_ROW = 23; // also called the character baseline
    private static final int SCORESHEET_LEFT_AND_TOP_MARGIN = 30;

    // Scoresheet height based on the number of rows:
    // Index 0 corresponds to zero rows, index 1 to one row, and so on.
    // To find the height of a number of rows, index into this array:  SCORESHEET_HEIGHT_OF_THIS_MANY_ROWS[numRows].
    private static final int[] SCORESHEET_HEIGHT_OF_THIS_MANY_ROWS = {
            0, 32, 63, 95, 126, // 0 - 4 spaces
            157, 188, 220, 251, 282, // 5 - 9 spaces
            314, 345, 377, 406, 437, // 10 - 14 spaces
            468, 500, 531, 562, 593, // 15 - 19 spaces
            625, 656, 687, 718, 750, // 20 - 24 spaces
            781, 812, 843, 875, 906, // 25 - 29 spaces
            937, 968, 1000, 1031, 1062, // 30 - 34 spaces
            1094, 1124, 1156, 1188, 1219, // 35 - 39 spaces
            1251, 1282, 1313, 1344, 1376, // 40 - 44 spaces
            1407, 1438, 1470, 1501, 1533, // 45 - 49 spaces
            1562, 1593, 1624, 1656, 1687, // 50 - 54 spaces
            1718 // 55 spaces
    };

    // Same as above but for width based on columns rather than height based on rows.
    private static final int[] SCORESHEET_WIDTH_OF_THIS_MANY_COLUMNS = {
            0, 66, 132, 197, 263, 328, // 0 - 5 spaces.
            394, 459, 525, 591, 656, 721, // 6 - 11 spaces.
            787, 853, 918, 983, 1049, 1114, // 12 - 17 spaces.
    };

    // METHODS TO RETURN CONSTANT DIMENSION VALUES, OPTIONALLY SCALED TO THE CURRENT SCORESHEET DRAWING SIZE
    public static int getTextSize(boolean scaledToDrawingSize)
    {
        if (scaledToDrawingSize)
        {
            // Multiplying before dividing keeps integer precision, because dividing first would
            // give 0. For a scaled height of 944: 26 * 944 / 1888 = 13.
            return SCORESHEET_TEXT_SIZE * ScoreSheetsView.getScoreSheetScaledHeight() / SCORESHEET_HEIGHT;
        }
        else
        {
            return SCORESHEET_TEXT_SIZE;
        }
    }

    public static int getTextOffsetFromTopOfRow(boolean scaledToDrawingSize)
    {
        if (scaledToDrawingSize)
        {
            return SCORESHEET_TEXT_OFFSET_FROM_TOP_OF_ROW * ScoreSheetsView.getScoreSheetScaledHeight() / SCORESHEET_HEIGHT;
        }
        else
        {
            return SCORESHEET_TEXT_OFFSET_FROM_TOP_OF_ROW;
        }
    }

    /**
     * numberOfRows must be 0 to 55, or the array index throws. Use the table rather than cell
     * height times count, since rows alternate between 31 and 32 units: 10 rows is 314, not 320.
     * The scaled product must fit in an int, so with 55 rows (1718 * 500) the scaled height must
     * stay at 2499 or below.
     */
    public static int getHeightOfThisManyRows(boolean scaledToDrawingSize, int numberOfRows)
    {
        // Scale the height as required.
        if (scaledToDrawingSize)
        {
            // Get the height, and scale this to match the current scoresheet rendering height.
            return Math.round(SCORESHEET_HEIGHT_OF_THIS_MANY_ROWS[numberOfRows] * 500 * ScoreSheetsView.getScoreSheetScaledHeight() / (500 * SCORESHEET_HEIGHT));
        }
        else
        {
            return SCORESHEET_HEIGHT_OF_THIS_MANY_ROWS[numberOfRows];
        }
    }

    /**
     * numberOfColumns must be 0 to 17. The scaled product must fit in an int, so with 17 columns
     * (1114 * 500) the scaled width must stay at 3855 or below.
     */
    public static int getWidthOfThisManyColumns(boolean scaledToDrawingSize, int numberOfColumns)
    {
        if (scaledToDrawingSize)
        {
            // Get the width, and scale this to match the current scoresheet rendering width.
            return Math.round(SCORESHEET_WIDTH_OF_THIS_MANY_COLUMNS[numberOfColumns] * 500 * ScoreSheetsView.getScoreSheetScaledWidth() / (500 * SCORESHEET_WIDTH));
        }
        else
        {
            return SCORESHEET_WIDTH_OF_THIS_MANY_COLUMNS[numberOfColumns];
        }
    }

    public static int getLeftAndTopMargin(boolean scaledToDrawingSize)
    {
        if (scaledToDrawingSize)
        {
            // The margin scales by the width ratio even when used as the top margin. At a scaled
            // width of 590 it is 30 * 590 / 1180 = 15.
            return SCORESHEET_LEFT_AND_TOP_MARGIN * ScoreSheetsView.getScoreSheetScaledWidth() / SCORESHEET_WIDTH;
        }
        else
        {
            return SCORESHEET_LEFT_AND_TOP_MARGIN;
        }
    }

    public static int getIndividualCellWidth(boolean scaledToDrawingSize)
    {
        // The width of an individual cell is equivalent to the width of one column.
        int cellWidth = SCORESHEET_WIDTH_OF_THIS_MANY_COLUMNS[1];

        // Scale the width as required.
        if (scaledToDrawingSize)
        {
            // Get the width, and scale this to match the current scoresheet rendering width.
            cellWidth = cellWidth * ScoreSheetsView.getScoreSheetScaledWidth() / SCORESHEET_WIDTH;
        }

        return cellWidth;
    }

    /**
     * One row is 32 unscaled. At a scaled height of 944 it is 32 * 944 / 1888 = 16.
     */
    public static int getIndividualCellHeight(boolean scaledToDrawingSize)
    {
        // The height of an individual cell is equivalent to the height of one row.
        int cellHeight = SCORESHEET_HEIGHT_OF_THIS_MANY_ROWS[1];

        // Scale the height as required.
        if (scaledToDrawingSize)
        {
            // Get the height, and scale this to match the current scoresheet rendering height.
            cellHeight = cellHeight * ScoreSheetsView.getScoreSheetScaledHeight() / SCORESHEET_HEIGHT;
        }

        return cellHeight;
    }

    // The following methods return the left or top position of specific scoresheet areas.
    public static int getFinalTotalScoresLeft(boolean scaledToDrawingSize)
    {
        // The margin plus nine columns gives 30 + 591 = 621 unscaled. At a scaled width of 590 it
        // is 621 * 590 / 1180 = 310 after truncation.
        int finalScoresX = SCORESHEET_LEFT_AND_TOP_MARGIN + SCORESHEET_WIDTH_OF_THIS_MANY_COLUMNS[9];

        if (scaledToDrawingSize)
        {
            finalScoresX = finalScoresX * ScoreSheetsView.getScoreSheetScaledWidth() / SCORESHEET_WIDTH;
        }

        return finalScoresX;
    }

    public static int getMatchplayTotalsLeft(boolean scaledToDrawingSize)
    {
        // Two columns in from the margin: 30 + 132 = 162 unscaled.
        int matchplayTotalsX = SCORESHEET_LEFT_AND_TOP_MARGIN + SCORESHEET_WIDTH_OF_THIS_MANY_COLUMNS[2];

        if (scaledToDrawingSize)
        {
            matchplayTotalsX = matchplayTotalsX * ScoreSheetsView.getScoreSheetScaledWidth() / SCORESHEET_WIDTH;
        }

        return matchplayTotalsX;
    }

    public static int getSigsOffsetFromTopOfSigsBox(boolean scaledToDrawingSize)
    {
        // Gives 32 + 3 = 35 unscaled.
        int sigsTextOffsetFromTopOfSigsBox = SCORESHEET_HEIGHT_OF_THIS_MANY_ROWS[1] + 3;   // one row down, plus 3

        if (scaledToDrawingSize)
        {
            // Scale this to be the offset on the scaled scoresheet
            sigsTextOffsetFromTopOfSigsBox = sigsTextOffsetFromTopOfSigsBox * ScoreSheetsView.getScoreSheetScaledHeight() / SCORESHEET_HEIGHT;
        }

        return sigsTextOffsetFromTopOfSigsBox;
    }

    public static int getSignaturesHeight(boolean scaledToDrawingSize)
    {
        // Gives 95 - 12 = 83 unscaled.
        int signaturesHeight = SCORESHEET_HEIGHT_OF_THIS_MANY_ROWS[3] - 12;   // 3 rows high, minus 12.

        if (scaledToDrawingSize)
        {
            // Scale this to be the offset on the scaled scoresheet
            signaturesHeight = signaturesHeight * ScoreSheetsView.getScoreSheetScaledHeight() / SCORESHEET_HEIGHT;
        }

        return signaturesHeight;
    }

    public static int getSignatureOneLeft(boolean scaledToDrawingSize)
    {
        // Fixed at 33 unscaled, which is 3 past the left margin.
        int signatureOneLeft = 33;

        if (scaledToDrawingSize)
        {
            // Scale this to be the offset on the scaled scoresheet
            signatureOneLeft = signatureOneLeft * ScoreSheetsView.getScoreSheetScaledWidth() / SCORESHEET_WIDTH;
        }

        return signatureOneLeft;
    }

    public static int getSignatureTwoLeft(boolean scaledToDrawingSize)
    {
        // Six columns past the margin, plus 2: 394 + 30 + 2 = 426 unscaled.
        int signatureTwoLeft = SCORESHEET_WIDTH_OF_THIS_MANY_COLUMNS[6] + SCORESHEET_LEFT_AND_TOP_MARGIN + 2;

        if (scaledToDrawingSize)
        {
            // Scale this to be the offset on the scaled scoresheet
            signatureTwoLeft = signatureTwoLeft * ScoreSheetsView.getScoreSheetScaledWidth() / SCORESHEET_WIDTH;
        }

        return signatureTwoLeft;
    }

    public static int getSignatureWidth(boolean scaledToDrawingSize)
    {
        // Gives 318 unscaled, so the first signature box, starting at 33, ends at 351, before the
        // second starts at 426.
        int signatureWidth = SCORESHEET_WIDTH_OF_THIS_MANY_COLUMNS[5] - 10;   // 5 columns wide, minus 10.

        if (scaledToDrawingSize)
        {
            // Scale this to be the offset on the scaled scoresheet
            signatureWidth = signatureWidth * ScoreSheetsView.getScoreSheetScaledWidth() / SCORESHEET_WIDTH;
        }

        return signatureWidth;
    }
}
