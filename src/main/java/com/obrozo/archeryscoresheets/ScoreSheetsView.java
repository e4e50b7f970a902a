package com.obrozo.archeryscoresheets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Draws the current score sheet scaled to the display and shows or hides the score sheet buttons
 * to match it. The size and last-state fields are static and shared.
 */
public class ScoreSheetsView extends View {

    private MainActivity                mMainActivity;

    private Button                      mSubmitScoreSheetsButton;
    private Button                      mNextArcherScoreSheetButton;
    private Button                      mPrevArcherScoreSheetButton;
    private Button                      mAddScoreSheetButton;
    private Button                      mBackFromScoreSheetsButton;
    private Button                      mArrowsPerEndButton;
    private Button                      mChangeArcherOrderingButton;

    private RelativeLayout              mScoreSheetButtonsLayout;

    private ProgressDialog              mSaveSheetsProgressDialog;

    private ArcherDetailsPanel          mArcherDetailsPanel;

    private Bitmap                      mScoreSheetScaledBackground = null;

    /**
     * These static copies of the last drawn state let onDraw rescale the background only when
     * something has changed. They start at -1 or 0 so that the first comparison differs. They are
     * shared by every instance, but a new view still rescales because its own background starts as
     * null.
     */
    private static int                  prevShootRecordIndex = -1;
    private static int                  prevNumShootRecords = 0;
    private static int                  prevSheetType = -1;
    private static int                  prevAppVisibleState = 0;

    /**
     * The scaled size is static and is recomputed at the start of every onDraw. The static getters
     * therefore return the size from the most recent draw, or 0 before any draw has happened.
     */
    private static int                  mScoreSheetScaledHeight;
    private static int                  mScoreSheetScaledWidth;

    private RedHighlightBox             mRedHighlightBox;

    private FileSender                  mFileSender;


    /**
     * Holds the one rectangle outlined in red over the sheet; it is drawn only while visible.
     */
    public class RedHighlightBox {
        private Rect   mRect = new Rect();
        private boolean mIsVisible= false;

        /**
         * Hiding the box also zeroes the rectangle, so a hidden box never keeps its old bounds.
         */
        public void setBox(boolean isVisible, int left, int top, int right, int bottom) {
            mIsVisible = isVisible;
            if (isVisible) {
                mRect.set(left, top, right, bottom);
            } else {
                mRect.set(0,0,0,0);
            }
        }

        public boolean isVisible() {
            return mIsVisible;
        }

        /**
         * This returns the live Rect rather than a copy, so changes made by the caller show up on
         * the next draw.
         */
        public Rect getRect() {
            return mRect;
        }
    }



    public ScoreSheetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setKeepScreenOn(true);  // disables background sleep mode while scoresheet is displayed
        mRedHighlightBox = new RedHighlightBox();
    }

    public void initialiseScoreSheetsViewButtons(Activity homeScreenActivity, ArcherDetailsPanel archerDetailsPanel) {
        // The activity passed in must be a MainActivity or this cast throws. This method must run
        // before onDraw gets past the initialisation check, because onDraw reads the visible state
        // from mMainActivity.
        mMainActivity = (MainActivity)  homeScreenActivity;
        mFileSender = new FileSender(mMainActivity);
        mArcherDetailsPanel = archerDetailsPanel;


        mScoreSheetButtonsLayout = (RelativeLayout) homeScreenActivity.findViewById(R.id.score_sheet_buttons_relative_layout);
        mBackFromScoreSheetsButton = (Button) homeScreenActivity.findViewById(R.id.button_back);
        mNextArcherScoreSheetButton = (Button) homeScreenActivity.findViewById(R.id.button_next_sheet);
        mPrevArcherScoreSheetButton = (Button) homeScreenActivity.findViewById(R.id.button_prev_sheet);
        mAddScoreSheetButton = (Button) homeScreenActivity.findViewById(R.id.button_add_sheet);
        mSubmitScoreSheetsButton = (Button) homeScreenActivity.findViewById(R.id.button_submit_sheets);
        mArrowsPerEndButton = (Button) homeScreenActivity.findViewById(R.id.button_arrows_per_end);
        mChangeArcherOrderingButton = (Button) homeScreenActivity.findViewById(R.id.button_change_archer_ordering);

        /* When the 'NEXT ARCHER' button is pressed, the next score sheet in the list is displayed. */
        mNextArcherScoreSheetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each button acts only in app visible state 2 and only once the
                // ShootRecordManager is initialised. Clicks in any other state are ignored.
                if ((mMainActivity.getAppVisibleState() == 2) && (ShootRecordManager.isInitialised())) {
                    ShootRecordManager.getCurrentShootRecord().goToNextScoreSheet();
                }
            }
        });

        /* When the 'PREV ARCHER' button is pressed, the previous score sheet in the list is displayed. */
        mPrevArcherScoreSheetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((mMainActivity.getAppVisibleState() == 2) && (ShootRecordManager.isInitialised())) {
                    ShootRecordManager.getCurrentShootRecord().goToPreviousScoreSheet();
                }
            }
        });

        /* When the 'ADD' button is pressed, a confirmation dialog window is displayed. If the user presses 'YES' then an additional score sheet is inserted
           and the archer details panel is shown for it. */
        mAddScoreSheetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((mMainActivity.getAppVisibleState() == 2) && (ShootRecordManager.isInitialised())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);

                    builder.setMessage(R.string.confirm_add_score_sheet)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    ShootRecordManager.getCurrentShootRecord().insertAdditionalScoreSheet();
                                    mArcherDetailsPanel.showPanel(ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet(), 0, true, false);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
            }
        });

        /* When the 'BACK' button is pressed, the user is asked whether to return to the home screen */
        mBackFromScoreSheetsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (mMainActivity.getAppVisibleState() == 2) {
                    goBackToHomeScreen();
                }
            }
        });

        /* When the 'SUBMIT' button is pressed, the score sheets are checked for completeness and the completed sheets are saved to external storage */
        mSubmitScoreSheetsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((mMainActivity.getAppVisibleState() == 2) && (ShootRecordManager.isInitialised())) {
                    saveCompletedScoreSheetsToExternalStorage();
                }
            }
        });

        /* When the 'CHANGE ARCHER ORDERING' button is pressed and confirmed, the current sheet is moved down the order */
        mChangeArcherOrderingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((mMainActivity.getAppVisibleState() == 2) && (ShootRecordManager.isInitialised())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);

                    builder.setMessage(R.string.confirm_change_archer_ordering)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ShootRecordManager.getCurrentShootRecord().moveCurrentSheetDownTheOrder();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            }
        });

        /* When the 'ARROWS PER END' button is pressed, changes the number of arrows per end from 3 to 6, or vice versa (if appropriate). */
        mArrowsPerEndButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((mMainActivity.getAppVisibleState() == 2) && (ShootRecordManager.isInitialised())) {

                    ScoreSheet sheet = ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet();
                    // The arrows per end are read from the last distance. Only a count of exactly
                    // 3 or 6 offers a conversion; any other count returns without showing a
                    // dialog.
                    int numArrowsPerEnd = sheet.getEndArrowsInDistance(sheet.getNumDistances() - 1);
                    int dialogWindowTextId;

                    if (numArrowsPerEnd == 6) {
                        dialogWindowTextId = R.string.confirm_6_to_3_arrows_per_end;
                    } else if (numArrowsPerEnd == 3) {
                        dialogWindowTextId = R.string.confirm_3_to_6_arrows_per_end;
                    } else {
                        return;
                    }

                    /** Display a confirmation dialog window */
                    AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);

                    builder.setMessage(dialogWindowTextId)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ShootRecordManager.getCurrentShootRecord().convertSheetsToAlternativeType();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            }
        });
    }

    /** Draws the current score sheet and updates the visibility of the score sheet buttons */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size must be set before the background check below, because createScaledBitmap reads
        // these values. Drawing at a stale size would scale the background to the previous canvas.
        setScaledScoresheetSize(canvas.getHeight(), canvas.getWidth());


        /** Check if the ShootRecordManager has been successfully initialised. If it hasn't, then no scoresheets are available to be displayed, so redraw later. */
        if (!ShootRecordManager.isInitialised()) {
            // Requesting another draw while the manager is not initialised makes the view keep
            // redrawing until sheets exist, instead of staying blank.
            invalidate();
            return;

        } else {
            int     currShootRecordIndex = ShootRecordManager.getActiveShootRecordIndex();
            int     currNumShootRecords = ShootRecordManager.getListOfShootRecords().size();
            int     currSheetType = ShootRecordManager.getCurrentShootRecord().getScoreSheetType();
            int     currAppVisibleState = mMainActivity.getAppVisibleState();

            /**  If there is no scaled background yet, or the sheet type, shoot record or number of shoot records has changed, or the app has just become visible
             in state 2 or 3, then the background image is scaled again for the display being used. */
            if ((mScoreSheetScaledBackground == null) || (currSheetType != prevSheetType) ||
                    (currShootRecordIndex != prevShootRecordIndex) || (currNumShootRecords != prevNumShootRecords) ||
                    ((currAppVisibleState != prevAppVisibleState) && ((currAppVisibleState == 2) || currAppVisibleState == 3))) {
                // A change of visible state triggers a rescale only when the new state is 2 or 3.
                // Changing to any other state leaves the existing bitmap in place.
                mScoreSheetScaledBackground = Bitmap.createScaledBitmap(ShootRecordManager.getCurrentShootRecord().getDecodedUnscaledBackgroundImage(), getScoreSheetScaledWidth(), getScoreSheetScaledHeight(), true);
                // After a rescale, one more pass is requested. Because the prev values are updated
                // below, that pass does not rescale again unless the background is null.
                invalidate();

            }
            // These updates must stay after the comparison. If they moved above it, the change
            // would never be detected and the background would not be rescaled.
            prevShootRecordIndex = currShootRecordIndex;
            prevNumShootRecords = currNumShootRecords;
            prevSheetType = currSheetType;
            prevAppVisibleState = currAppVisibleState;

            /** create a white background colour so that the background of the score sheet is always white, regardless of the colour of the display being used */
            canvas.drawColor(Color.WHITE);

            /** Return the score sheet to be displayed from the list of score sheets */
            ScoreSheet sheet = ShootRecordManager.getCurrentShootRecord().getCurrentScoreSheet();

            // Android's Canvas throws when asked to draw a recycled bitmap, so that case is
            // skipped. An empty sheet list also skips drawing the sheet, values and highlight,
            // though the white fill still happens.
            if ((mScoreSheetScaledBackground != null) && (!mScoreSheetScaledBackground.isRecycled()) && (!ShootRecordManager.getCurrentShootRecord().getListOfScoreSheets().isEmpty())) {
                drawScoresheetBackground(canvas, mScoreSheetScaledBackground);
                drawAllValuesOnTheScoresheet(canvas, sheet, true);
                drawRedHighlightBox(canvas);
            }

            /** if an alternative sheet type is available to the current sheet type then display the arrows per end button */
            if (sheet.getAlternativeSheetType(currSheetType) != -1)  {
                mArrowsPerEndButton.setVisibility(View.VISIBLE);
            } else {
                mArrowsPerEndButton.setVisibility(View.GONE);
            }

            /** if there is more than 1 archer in the shoot record and it is not a matchplay sheet, then display the change archer ordering button */
            int numArchers = ShootRecordManager.getCurrentShootRecord().getNumSheetsInRecord();
            boolean isMatchplay = (sheet.isMatchplayIndividuals() || sheet.isMatchplayTeams());

            if ((numArchers <= 1) || (isMatchplay)) {
                mChangeArcherOrderingButton.setVisibility(View.GONE);
            } else {
                mChangeArcherOrderingButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /** method called to draw the image which is the background of the scoring screen */
    public static void drawScoresheetBackground(Canvas canvas, Bitmap drawableBackground) {
        /**  Draw the background image onto the canvas */
        canvas.drawBitmap(drawableBackground, 0, 0, null);
    }

    /** Method called to draw the scoring data onto the {@link Canvas} created */
    public static void drawAllValuesOnTheScoresheet(Canvas canvas, ScoreSheet sheet, boolean useScaledSizes) {

        /** Set the properties of the {@link Paint}s to be used for drawing text onto the screen */
        Paint paint = new Paint();
        paint.setTextSize(Dimensions.getTextSize(useScaledSizes));
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Align.LEFT);
        paint.setAntiAlias(true);

        Paint paintRed = new Paint();
        paintRed.setTextSize(Dimensions.getTextSize(useScaledSizes));
        paintRed.setColor(Color.RED);
        paintRed.setTextAlign(Align.LEFT);
        paintRed.setAntiAlias(true);

        Paint paintYellow = new Paint();
        paintYellow.setTextSize(Dimensions.getTextSize(useScaledSizes));
        paintYellow.setTypeface(Typeface.create("bold", Typeface.BOLD));
        paintYellow.setColor(Color.YELLOW);
        paintYellow.setTextAlign(Align.LEFT);
        paintYellow.setAntiAlias(true);
        // The shadow radius is half the text size, and the black glow gives the yellow end totals
        // an outline.
        paintYellow.setShadowLayer(Dimensions.getTextSize(useScaledSizes)/2, 0, 0, Color.BLACK);


        /** Draw all of the relevant archer details. Rows for both team 1 and team 2 are only drawn for matchplay sheets */
        boolean isMatchplay = (sheet.isMatchplayIndividuals() || sheet.isMatchplayTeams());  // if isMatchplay is true then there will be 2 teams of archers, otherwise just team 0
        boolean isField = sheet.isField();
        // Matchplay sheets have two teams, indexed 0 and 1; every other sheet uses team 0 only.
        int numArcherDetails = (isMatchplay)?2:1;

        for(int teamIndex = 0; teamIndex < numArcherDetails; teamIndex++) {

            /** if the match is between teams, then draw the team names */
            if (sheet.isMatchplayTeams()) {
                // The team name is drawn one row above its first archer's name, because it uses
                // row index - 2 where the names use - 1.
                canvas.drawText(sheet.getMatchplayTeamName(teamIndex),
                        (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getNameClubAndRoundColumnIndex())),
                        (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getArcherNameRowIndex(teamIndex, 0) - 2))
                                + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes)), paint);

            }

            for(int archerIndex = 0; archerIndex < sheet.getNumArchersPerTeam(); archerIndex++) {
                /** draw the name of each archer in this team */
                canvas.drawText(sheet.getArcherGivenName(teamIndex, archerIndex) + " " + sheet.getArcherSurname(teamIndex, archerIndex),
                        (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getNameClubAndRoundColumnIndex() - 1)),
                        (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getArcherNameRowIndex(teamIndex, archerIndex) - 1))
                                + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes)), paint);
            }

            /** draw the club, round, target and date details for this team */
            canvas.drawText(sheet.getClubName(teamIndex),
                    (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getNameClubAndRoundColumnIndex() - 1)),
                    (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getClubAndTargetRowIndex(teamIndex) - 1))
                            + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes)), paint);
            canvas.drawText(sheet.getRoundName(),
                    (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getNameClubAndRoundColumnIndex() - 1)),
                    (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getRoundAndDateRowIndex(teamIndex) - 1))
                            + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes)), paint);
            canvas.drawText(sheet.getTargetNumber(teamIndex),
                    (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getTargetAndDateColumnIndex() - 1)),
                    (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getClubAndTargetRowIndex(teamIndex) - 1))
                            + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes)), paint);
            canvas.drawText(sheet.getDate(),
                    (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getTargetAndDateColumnIndex() - 1)),
                    (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getRoundAndDateRowIndex(teamIndex) - 1))
                            + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes)), paint);
        }

        /** draw the sex, age group and bow type checkboxes for each of the checkbox columns on this scoreSheet */
        for(int columnIndex = 0; columnIndex < sheet.getNumCheckboxColumns(); columnIndex++) {

            // The sex checkbox is drawn only on sheets that have a male/female row. A negative sex
            // index means nothing has been chosen.
            if (sheet.getCheckboxMaleFemaleRowIndex(0) != -1) {
                if (sheet.getArcherSexIndex(columnIndex) >= 0) {
                    /** draw an 'X' in the appropriate cell to indicate that the archer is of this sex */
                    canvas.drawText("   X", (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getCheckboxColumnIndex(columnIndex) - 1))),
                            (Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getCheckboxMaleFemaleRowIndex(sheet.getArcherSexIndex(columnIndex)))) + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                }
            }

            if (sheet.getArcherAgeGroupIndex(columnIndex) >= 0) {
                /** draw an 'X' in the appropriate cell to indicate this archer's age group */
                canvas.drawText("   X", (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getCheckboxColumnIndex(columnIndex) - 1))),
                        (Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getCheckboxAgeGroupRowIndex(sheet.getArcherAgeGroupIndex(columnIndex)))) + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
            }

            if (sheet.getArcherBowTypeIndex(columnIndex) >= 0) {
                /** draw an 'X' in the appropriate cell to indicate the archer's bow type */
                canvas.drawText("   X", (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getCheckboxColumnIndex(columnIndex) - 1))),
                        (Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getCheckboxBowTypeRowIndex(sheet.getArcherBowTypeIndex(columnIndex)))) + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
            }

        }

        // The peg colour index selects a row from FIELD_PEG_COLOUR_ROWINDICES_FOR_SHEET_TYPE, and
        // only non-negative indices are drawn.
        if ((isField) && (sheet.getArcherPegColourIndex() >= 0)) {
            /** draw a cross in the appropriate box to indicate the peg colour */
            canvas.drawText("   X", (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getCheckboxColumnIndex(0) - 1)),
                    (Dimensions.getHeightOfThisManyRows(useScaledSizes, ScoreSheet.FIELD_PEG_COLOUR_ROWINDICES_FOR_SHEET_TYPE[sheet.getArcherPegColourIndex()])) + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
        }

        /**  column offsets: Clout sheets shift the distance heading to the right, Field sheets shift the ongoing totals */
        int columnOffsetDueToClout = 0;
        int columnOffsetForFieldTotals = 0;

        if (sheet.isClout()) {
            // On Clout sheets the distance heading moves 3 columns to the right, and the distance
            // labels in the final totals table are not drawn.
            columnOffsetDueToClout = 3;
        }
        if (sheet.isField()) {
            // On Field sheets the ongoing totals below the table move 2 columns to the right.
            columnOffsetForFieldTotals = 2;
        }

        /** draw all the values in the sheet using 3 for-loops to cycle through all the distances, ends and then shots within that end. */
        for(int distanceIndex = 0; distanceIndex < sheet.getNumDistances(); distanceIndex++) {

            int tableTopY = Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getDistanceTopOffsetFromTopMargin(distanceIndex));
            int tableLeftX = Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getDistanceLeftOffsetFromLeftMargin(distanceIndex));

            /** draw the distance and face size headings of this distance table (not on Field sheets) */
            if (!isField) {
                canvas.drawText ("   " + Integer.toString(sheet.getDistanceMeters(distanceIndex)) + sheet.getDistanceUnits(),
                        Dimensions.getWidthOfThisManyColumns(useScaledSizes, columnOffsetDueToClout + 2) + tableLeftX, Dimensions.getTextOffsetFromTopOfRow(useScaledSizes) + tableTopY, paint);

                if ((sheet.getFaceSize(distanceIndex) > 0)) {
                    // The face size is drawn one row above the top of the table, and only when it
                    // is positive.
                    canvas.drawText ((Integer.toString(sheet.getFaceSize(distanceIndex)) + sheet.getFaceSizeUnits()),
                            tableLeftX, tableTopY - Dimensions.getIndividualCellHeight(useScaledSizes) + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                }
            }

            for(int endIndex = 0; endIndex < sheet.getEndsInDistance(distanceIndex); endIndex++) {

                for(int shotIndex = 0; shotIndex < sheet.getEndArrowsInDistance(distanceIndex); shotIndex++) {
                    /** draw a single arrow score, in red if it should be highlighted */
                    Paint currentPaint = (sheet.highlightScoreInRed(distanceIndex, endIndex, shotIndex)) ? paintRed : paint;

                    // Shot n goes in column n + 1 because the first column of the table is left
                    // for other content. Row endIndex + 1 is used because row 0 holds the heading.
                    canvas.drawText("   " + sheet.getArrowScore(distanceIndex, endIndex, shotIndex),
                            (Dimensions.getIndividualCellWidth(useScaledSizes) + (Dimensions.getIndividualCellWidth(useScaledSizes) * shotIndex) + tableLeftX), (Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes)), currentPaint);
                }

                if (sheet.endHasBegun(distanceIndex, endIndex)) {
                    /** draw the endTotalScore only if the end has been shot */

                    Paint currentPaint = (sheet.highlightEndTotalInYellow(distanceIndex, endIndex)) ? paintYellow : paint;

                    // With E arrows per end, the end total is in column E + 1, the in-between
                    // totals start at E + 3, and the progressive total follows them. For example,
                    // 6 arrows with 2 in-between totals gives columns 7, 9 and 10, then 11.
                    canvas.drawText("      " + Integer.toString(sheet.getEndArrowScore(distanceIndex, endIndex)),
                            Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getEndArrowsInDistance(distanceIndex) + 1) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), currentPaint);
                }

                if (sheet.endHasBegun(distanceIndex, endIndex)) {
                    /** draw the totals between the end total and the progressive total only if the end has been shot */

                    for (int ongoingTotalIndex = 0; ongoingTotalIndex < sheet.getNumTotalsTypesBetweenEndTotalAndProgTotal(); ongoingTotalIndex++) {
                        int totalScore = sheet.getThisTotalBetweenEndTotalAndProgTotal(ongoingTotalIndex, distanceIndex, endIndex);
                        // A value of -1 means there is no total of this type, so nothing is drawn.
                        if (totalScore != -1) {
                            canvas.drawText("      " + Integer.toString(totalScore), Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getEndArrowsInDistance(distanceIndex) + 3 + ongoingTotalIndex) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                        }
                    }
                }

                /** draw the progressive total at the correct position within the sheet. On Field sheets the second distance shows the combined total of both distances */
                if (isField) {
                    // On Field sheets the second distance shows a running total that includes the
                    // whole first distance: the last progressive total of distance 0 plus distance
                    // 1's progressive total for this end.
                    if ((distanceIndex == 1) && (endIndex == sheet.getEndsInDistance(distanceIndex) - 1)) {
                        /** last end of the second distance: the combined total is drawn lower down in the row */

                        canvas.drawText("     " + Integer.toString(sheet.getProgTotal(0, (sheet.getEndsInDistance(0) - 1)) + sheet.getProgTotal(1, endIndex)), Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getEndArrowsInDistance(1) + 3 + sheet.getNumTotalsTypesBetweenEndTotalAndProgTotal()) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes) * 2, paint);

                    } else if ((distanceIndex == 1)) {     // other ends of the second distance: draw the combined total once the end has been shot

                        if (sheet.endHasBegun(distanceIndex, endIndex)) {

                            canvas.drawText("     " + Integer.toString(sheet.getProgTotal(0, (sheet.getEndsInDistance(0) - 1)) + sheet.getProgTotal(1, endIndex)), Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getEndArrowsInDistance(1) + 3 + sheet.getNumTotalsTypesBetweenEndTotalAndProgTotal()) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                        }

                    } else if ((endIndex > 0) && (sheet.endHasBegun(distanceIndex, endIndex))) {   // for all ends except the first one, draw the progTotalScore in the same row as the endTotalScore of the end just shot

                        canvas.drawText("     " + Integer.toString(sheet.getProgTotal(0, endIndex)), Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getEndArrowsInDistance(0) + 3 + sheet.getNumTotalsTypesBetweenEndTotalAndProgTotal()) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);

                    }
                } else {
                    // The last end of a distance always shows its progressive total, even before
                    // it has been shot.
                    if (endIndex == sheet.getEndsInDistance(distanceIndex) - 1) {
                        /** last end of the distance: the progressive total is drawn lower down in the row */

                        canvas.drawText("     " + Integer.toString(sheet.getProgTotal(distanceIndex, endIndex)), Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getEndArrowsInDistance(distanceIndex) + 3 + sheet.getNumTotalsTypesBetweenEndTotalAndProgTotal()) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes) * 2, paint);

                    } else if ((endIndex > 0) && (sheet.endHasBegun(distanceIndex, endIndex))) {   // for all ends except the first one, draw the progTotalScore in the same row as the endTotalScore of the end just shot

                        canvas.drawText("     " + Integer.toString(sheet.getProgTotal(distanceIndex, endIndex)), Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getEndArrowsInDistance(distanceIndex) + 3 + sheet.getNumTotalsTypesBetweenEndTotalAndProgTotal()) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                    }
                }

                /** if the sheet uses set points, draw the set points for this end, and the total for the distance after its last end */
                if (sheet.hasSetPoints()) {
                    if (sheet.getSetPointsForEnd(distanceIndex, endIndex) != -1) {

                        canvas.drawText("        " + Integer.toString(sheet.getSetPointsForEnd(distanceIndex, endIndex)),
                                Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getEndArrowsInDistance(distanceIndex) + 5)) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 1)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);

                        // The distance's set points total is drawn one row below its last end, and
                        // only when it is not -1.
                        if ((endIndex == sheet.getEndsInDistance(distanceIndex) - 1) && (sheet.getTotalTeamScoreOrSetPoints(distanceIndex) != -1)) {
                            canvas.drawText("        " + Integer.toString(sheet.getTotalTeamScoreOrSetPoints(distanceIndex)),
                                    Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getEndArrowsInDistance(distanceIndex) + 5)) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (endIndex + 2)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);

                        }
                    }
                }
            }
            // Field sheets skip the totals below the first distance and show combined totals below
            // the second one.
            if ((!isField) || (distanceIndex != 0)) {
                /** draw the ongoing totals below this distance table (on Field sheets only below the second distance) */
                for(int ongoingTotalIndex = 0; ongoingTotalIndex < sheet.getNumOngoingTotalsTypes(); ongoingTotalIndex++) {
                    // The value read into column is the total that gets drawn; -1 means there is
                    // none.
                    int column = sheet.getThisOngoingTotalThisDistance(ongoingTotalIndex, distanceIndex);

                    if (column != -1) {
                        if (isField) {
                            column = column + sheet.getThisOngoingTotalThisDistance(ongoingTotalIndex, 0);  // Field sheets show the combined total of both distances
                        }

                        // Three totals fit in each row, two columns apart. For example, with 6
                        // arrows, no Field offset and index 4, this gives column 6 - 4 + 2 = 4,
                        // one row below the first totals row.
                        canvas.drawText("  " + Integer.toString(column), Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getEndArrowsInDistance(distanceIndex) - 4 + columnOffsetForFieldTotals + (ongoingTotalIndex % 3) * 2)) + tableLeftX, Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getEndsInDistance(distanceIndex) + 1 + ongoingTotalIndex / 3)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                    }
                }
            }
        }

        int offsetFromTableTopY;

        if (isMatchplay) {
            /** draw appropriate details on the scoresheet for a MATCHPLAY round */
            int tableTopY = Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getFinalTableTopOffsetFromTopMargin());
            // The extra spacing pushes the matchplay totals right when the shoot-off columns start
            // beyond column 4.
            String leftSpacer = (sheet.getShootOffColumnIndex(0) > 4) ? "       " : "";

            /** draw the teamTotalScores for the round in the appropriate boxes */
            if (sheet.getTotalTeamScoreOrSetPoints(0) != -1) {
                // Team 0 uses row 2 and team 1 uses row 3 of the final table. The shoot-off,
                // closest-to-centre and winner crosses follow the same team index + 2 rule.
                canvas.drawText(leftSpacer + Integer.toString(sheet.getTotalTeamScoreOrSetPoints(0)), Dimensions.getMatchplayTotalsLeft(useScaledSizes),
                        Dimensions.getHeightOfThisManyRows(useScaledSizes, 2) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
            }

            if (sheet.getTotalTeamScoreOrSetPoints(1) != -1) {
                canvas.drawText(leftSpacer + Integer.toString(sheet.getTotalTeamScoreOrSetPoints(1)), Dimensions.getMatchplayTotalsLeft(useScaledSizes),
                        Dimensions.getHeightOfThisManyRows(useScaledSizes, 3) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
            }

            /** draw shootOff details on the scoreSheet if required */
            if (sheet.isShootOffRequired()) {
                for(int shootOffIndex = 0; shootOffIndex < sheet.getNumArchersPerTeam(); shootOffIndex++) {

                    if (sheet.getShootOff(0, shootOffIndex)) {
                        canvas.drawText("     X", (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getShootOffColumnIndex(shootOffIndex) - 1))),
                                (Dimensions.getHeightOfThisManyRows(useScaledSizes, 2) + tableTopY) + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                    }
                    if (sheet.getShootOff(1, shootOffIndex)) {
                        canvas.drawText("     X", (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getShootOffColumnIndex(shootOffIndex) - 1))),
                                (Dimensions.getHeightOfThisManyRows(useScaledSizes, 3) + tableTopY) + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                    }
                }

                if ((sheet.getShootOffTotalColumnIndex() != -1)) {

                    canvas.drawText("        " + Integer.toString(sheet.getShootOffTotal(0)), Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getShootOffTotalColumnIndex() - 1)),
                            Dimensions.getHeightOfThisManyRows(useScaledSizes, 2) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                    canvas.drawText("        " + Integer.toString(sheet.getShootOffTotal(1)), Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getShootOffTotalColumnIndex() - 1)),
                            Dimensions.getHeightOfThisManyRows(useScaledSizes, 3) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                }
                if (sheet.isClosestToCentreRequired() && (sheet.getTeamIndexClosestToCentre() != -1)) {
                    canvas.drawText("     X", (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getClosestToCentreColumnIndex() - 1))),
                            Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getTeamIndexClosestToCentre() + 2)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                }
            }

            /** if the match has been won, then a cross will be drawn in the appropriate 'winning team' box */
            if ((sheet.getWinningMatchplayTeamIndex() != -1) && (sheet.isShootOffCompleteOrNotRequired()) && (sheet.getTeamIndexClosestToCentre() != -1 || (!sheet.isClosestToCentreRequired()))) {
                canvas.drawText("     X", (Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, (sheet.getWinningTeamColumnIndex() - 1))),
                        Dimensions.getHeightOfThisManyRows(useScaledSizes, (sheet.getWinningMatchplayTeamIndex() + 2)) + tableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);

            }

        } else if (!isField) {
            /** draw the final totals table for rounds that are neither matchplay nor field */
            offsetFromTableTopY = ((Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getFinalTableTopOffsetFromTopMargin())));

            // Wider padding is used when the final totals columns are at least two columns apart.
            String leftSpacer = (sheet.getFinalTotalsColumnIndex(1) >= (sheet.getFinalTotalsColumnIndex(0) + 2)) ? "      " : "  ";

            for(int distanceIndex = 0; distanceIndex < sheet.getNumDistances(); distanceIndex++) {

                    /** draw the distance label for this row, except on Clout sheets */
                    if (columnOffsetDueToClout == 0) {
                        canvas.drawText("  " + Integer.toString(sheet.getDistanceMeters(distanceIndex)) + sheet.getDistanceUnits(),
                                Dimensions.getLeftAndTopMargin(useScaledSizes), Dimensions.getHeightOfThisManyRows(useScaledSizes, distanceIndex + 1) + offsetFromTableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                    }

                    /** then draw each of the final totals columns for this distance */
                    for(int totalsColumn = 0; totalsColumn < sheet.getNumFinalTotalsTypes(); totalsColumn++) {

                        int totalsThisColumn = sheet.getThisTotalsColumnThisDistance(totalsColumn, distanceIndex);

                        if (totalsThisColumn != -1) {
                            canvas.drawText(leftSpacer + Integer.toString(totalsThisColumn), Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getFinalTotalsColumnIndex(totalsColumn) - 1),
                                    Dimensions.getHeightOfThisManyRows(useScaledSizes, distanceIndex + 1) + offsetFromTableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                        }
                    }

                    // The total for each distance is the progressive total at that distance's last
                    // end.
                    canvas.drawText(" " + Integer.toString(sheet.getProgTotal(distanceIndex, sheet.getEndsInDistance(distanceIndex) - 1)), Dimensions.getFinalTotalScoresLeft(useScaledSizes),
                            Dimensions.getHeightOfThisManyRows(useScaledSizes, distanceIndex + 1) + offsetFromTableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
            }

            for(int totalsColumn = 0; totalsColumn < sheet.getNumFinalTotalsTypes(); totalsColumn++) {
                int totalsThisColumn = sheet.getThisOverallTotalsColumn(totalsColumn);
                if (totalsThisColumn != -1) {
                    /* draw the totals for the whole round in the last row of the 'finalTotals' part of the sheet */
                    canvas.drawText(leftSpacer + Integer.toString(totalsThisColumn), Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getWidthOfThisManyColumns(useScaledSizes, sheet.getFinalTotalsColumnIndex(totalsColumn) - 1),
                            Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getNumDistances() + 1) + offsetFromTableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
                }
            }

            /* draw the totalScore of the whole round in the bottom right of the final box */
            canvas.drawText(" " + Integer.toString(sheet.getOverallTotalScore()), Dimensions.getFinalTotalScoresLeft(useScaledSizes),
                    Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getNumDistances() + 1) + offsetFromTableTopY + Dimensions.getTextOffsetFromTopOfRow(useScaledSizes), paint);
        }

        /** draw the signatures in the appropriate rows for this scoresheet type */
        int footerTableTopY = Dimensions.getLeftAndTopMargin(useScaledSizes) + Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getFinalTableTopOffsetFromTopMargin()) + Dimensions.getHeightOfThisManyRows(useScaledSizes, sheet.getNumDistances() + 3) + Dimensions.getSigsOffsetFromTopOfSigsBox(useScaledSizes);
        if (sheet.getSignatureOne() != null) {
            // At full size the stored signature bitmap is drawn as it is. Only the scaled path
            // creates a new bitmap, and it does so on every draw.
            if (!useScaledSizes) {
                canvas.drawBitmap(sheet.getSignatureOne(), Dimensions.getSignatureOneLeft(useScaledSizes), footerTableTopY, null);
            } else {
                // The signature is scaled by the ratio of the scaled signature width to the
                // full-size signature width, multiplying first to limit truncation. For example, a
                // 400 px signature with widths of 300 and 600 becomes 200 px.
                int scaledSignatureWidth = sheet.getSignatureOne().getWidth() * Dimensions.getSignatureWidth(true) / Dimensions.getSignatureWidth(false);
                // Android's createScaledBitmap rejects a width or height of 0, so very small
                // results are raised to 1.
                if (scaledSignatureWidth == 0) { scaledSignatureWidth = 1; }

                int scaledSignatureHeight = sheet.getSignatureOne().getHeight() * Dimensions.getSignaturesHeight(true) / Dimensions.getSignaturesHeight(false);
                if (scaledSignatureHeight == 0) { scaledSignatureHeight = 1; }

                Bitmap signatureOneScaled = Bitmap.createScaledBitmap(sheet.getSignatureOne(), scaledSignatureWidth, scaledSignatureHeight, true);
                canvas.drawBitmap(signatureOneScaled, (Dimensions.getSignatureOneLeft(useScaledSizes)), footerTableTopY, null);
            }
        }

        if (sheet.getSignatureTwo() != null) {
            if (!useScaledSizes) {
                canvas.drawBitmap(sheet.getSignatureTwo(), Dimensions.getSignatureTwoLeft(useScaledSizes), footerTableTopY, null);
            } else {
                // Same scaling and minimum of 1 as the first signature.
                int scaledSignatureWidth = sheet.getSignatureTwo().getWidth() * Dimensions.getSignatureWidth(true) / Dimensions.getSignatureWidth(false);
                if (scaledSignatureWidth == 0) { scaledSignatureWidth = 1; }

                int scaledSignatureHeight = sheet.getSignatureTwo().getHeight() * Dimensions.getSignaturesHeight(true) / Dimensions.getSignaturesHeight(false);
                if (scaledSignatureHeight == 0) { scaledSignatureHeight = 1; }

                Bitmap signatureTwoScaled = Bitmap.createScaledBitmap(sheet.getSignatureTwo(), scaledSignatureWidth, scaledSignatureHeight, true);
                canvas.drawBitmap(signatureTwoScaled, (Dimensions.getSignatureTwoLeft(useScaledSizes)), footerTableTopY, null);
            }
        }
    }

    /**
     * Fits the 1888:1180 score sheet inside the canvas while keeping its aspect ratio. It writes
     * the shared static size that the background scaling and the highlight stroke width both read.
     */
    private static void setScaledScoresheetSize(int totalScreenHeight, int totalScreenWidth) {
        /** calculate the largest size the score sheet can be for the given screen size */
        // compare the height/width ratio of the display (x1000) with the proportions of the score sheet
        int screenRatio = totalScreenHeight * 1000 / totalScreenWidth;

        // A ratio above 1600 means the display is taller than the sheet's shape, so width is the
        // limit. For 1920 x 1080 the sheet becomes 1888 * 1080 / 1180 = 1728 high by 1080 wide. A
        // ratio of exactly 1600 takes the height branch, which gives the same size.
        if (screenRatio > 1600) {
            /** the width of the display limits the size of the score sheet */
            mScoreSheetScaledHeight = 1888 * totalScreenWidth / 1180;
            mScoreSheetScaledWidth = totalScreenWidth;

        } else {
            /** the height of the display limits the size of the score sheet */
            mScoreSheetScaledHeight = totalScreenHeight;
            // The multiplication comes before the division so integer truncation happens only
            // once. For example, an 800-high, 1280-wide canvas gives 800 * 1180 / 1888 = 500 wide.
            mScoreSheetScaledWidth = totalScreenHeight * 1180 / 1888;
        }
    }

    public static int getScoreSheetScaledHeight() {
        return mScoreSheetScaledHeight;
    }

    public static int getScoreSheetScaledWidth() {
        return mScoreSheetScaledWidth;
    }

    /**
     * Checks that every sheet is complete. At the first incomplete sheet it shows a dialog and
     * stops checking, because only one prompt is shown at a time.
     */
    private void saveCompletedScoreSheetsToExternalStorage() {
        int numSheets = ShootRecordManager.getCurrentShootRecord().getListOfScoreSheets().size();
        boolean readyToSubmitAllSheets = true;

        /** cycle through the score sheets, checking that they are complete. At the first incomplete one, the user is asked whether they want to delete it */
        for(int scoreSheetIndex = 0; scoreSheetIndex < numSheets; scoreSheetIndex++) {
            ScoreSheet sheet = ShootRecordManager.getCurrentShootRecord().getListOfScoreSheets().get(scoreSheetIndex);

            if (!sheet.readyToSubmit()) {
                readyToSubmitAllSheets = false;
                // A final copy of the index is needed so the inner listener can capture the index
                // of the sheet that was incomplete.
                final int thisSheetIndex = scoreSheetIndex;
                String msgStr;

                if ((sheet.isMatchplayIndividuals()) || (sheet.isMatchplayTeams())) {
                    msgStr = MainActivity.mContext.getString(R.string.incomplete_mp_sheet_dialog);
                } else {
                    msgStr = String.format(MainActivity.mContext.getString(R.string.incomplete_sheet_dialog), (sheet.getArcherGivenName(0, 0) + " " + sheet.getArcherSurname(0, 0)));
                }

                AlertDialog.Builder incompleteSheetDialogBox = new AlertDialog.Builder(mMainActivity);
                incompleteSheetDialogBox.setMessage(msgStr)
                        .setPositiveButton(R.string.delete_incomplete_sheet, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                AlertDialog.Builder deleteScoreSheetDialogBox = new AlertDialog.Builder(mMainActivity);
                                deleteScoreSheetDialogBox.setMessage(R.string.delete_sheet_confirmation)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ShootRecordManager.getCurrentShootRecord().removeScoreSheetFromList(thisSheetIndex);
                                                Toast toast = Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.submission_aborted), Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        })
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Toast toast = Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.submission_aborted), Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }).show();
                            }
                        })
                        .setNegativeButton(R.string.fix_incomplete_sheet, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                Toast toast = Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.submission_aborted), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }).show();

                // show() returns straight away, so the method carries on past this break before
                // the user has answered the dialog.
                break;
            }
        }

        // This runs whether or not every sheet was complete, and before any incomplete-sheet
        // dialog has been answered.
        DataStorage.saveAllScoreSheetsToStorageTempAndLiveFiles();

        // The files are saved only when every sheet passed the check. Each dialog path ends in a
        // submission-aborted toast, and deleting a sheet does not restart the submission.
        if (readyToSubmitAllSheets) {
            /** start a task which saves all the score sheets to files and zips them. An AsyncTask is used so that the UI can be updated once this operation has been completed.
             A progressDialog is displayed to indicate the progress of this operation */
            taskForSavingScoreSheets saveScoreSheetsTask = new taskForSavingScoreSheets(numSheets);
            saveScoreSheetsTask.execute(ShootRecordManager.getActiveShootRecordIndex());
        }
    }

    /** Return to the home screen, after prompting the user for confirmation */
    public void goBackToHomeScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);

        builder.setMessage(R.string.back_to_homescreen_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The home screen list is refreshed before switching to state 0, so it
                        // shows the current shoot records.
                        mMainActivity.getHomeScreen().updateListViewWithExistingShootRecords();
                        mMainActivity.setAppVisibleState(0, null);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public RelativeLayout getButtonsLayout() {
        return mScoreSheetButtonsLayout;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Class for using an AsyncTask to save all of the completed scoresheet images, excel files and summaries to storage and zip them. Once saved, the user
        is prompted to send the shoot record */
    private class taskForSavingScoreSheets extends AsyncTask<Integer, Integer, Boolean> {

        private int mNumSheets;

        public taskForSavingScoreSheets(int numSheets) {
            mNumSheets = numSheets;
        }

        /** before execution of this AsyncTask, initialise the {@link #mSaveSheetsProgressDialog}, ready to update the user about the progress being made in
            converting and saving the score sheets in storage */
        protected void onPreExecute() {

            int numProgressDialogBars = mNumSheets;

            mSaveSheetsProgressDialog = new ProgressDialog(mMainActivity);

            mSaveSheetsProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mSaveSheetsProgressDialog.setTitle(MainActivity.mContext.getString(R.string.saving));
            mSaveSheetsProgressDialog.setMessage(MainActivity.mContext.getString(R.string.saving_please_wait));
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
            // dismisses it.
            mSaveSheetsProgressDialog.setCancelable(false);
            mSaveSheetsProgressDialog.setIndeterminate(false);

            // reset the value of the progressDialog to zero
            mSaveSheetsProgressDialog.setMax(numProgressDialogBars);
            mSaveSheetsProgressDialog.setProgress(0);
            mSaveSheetsProgressDialog.show();
        }

        /** Save the files for each scoresheet, updating the progress after each one, then zip them */
        protected Boolean doInBackground(Integer... shootRecordIndex) {

            int     shootRecordNum = shootRecordIndex[0];
            boolean successfullySavedAllFiles = true;

            for(int sheetIndex = 0; sheetIndex < mNumSheets; sheetIndex++) {
                // The saves are joined by || with negation, so the first one to fail stops the
                // remaining saves for that sheet and also ends the loop.
                if (!DataStorage.saveScoreSheetImageToStorage(shootRecordNum, sheetIndex) ||
                        !DataStorage.saveScoreSheetExcelToStorage(shootRecordNum, sheetIndex) ||
                        !DataStorage.saveScoreSheetSummaryToStorage(shootRecordNum, sheetIndex)) {
                    successfullySavedAllFiles = false;
                    break;
                }

                // Update the progressDialog to show how many sheets have been saved thus far
                publishProgress(sheetIndex + 1);
            }

            if (successfullySavedAllFiles) {
                // The zip is attempted only if every per-sheet save succeeded.
                if (!DataStorage.zipCompletedScoreSheets(shootRecordNum)) {
                    successfullySavedAllFiles = false;
                }
            }

            return successfullySavedAllFiles;
        }

        /** update the progress of this dialog box after every saved score sheet */
        protected void onProgressUpdate(Integer... progress){
            // AsyncTask runs this on the UI thread, which is why the dialog can be updated
            // directly here.
            mSaveSheetsProgressDialog.setProgress(progress[0]);
        }

        protected void onPostExecute(Boolean result){
            mSaveSheetsProgressDialog.dismiss();

            if (result) {
                Toast toast = Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.saved_completed_sheets_to) + DataStorage.getExternalStorageName(), Toast.LENGTH_LONG);
                toast.show();

                // The user is prompted to send the shoot record only after everything saved and
                // zipped successfully. On failure the user only sees a toast.
                mFileSender.promptUserToSendShootRecord(ShootRecordManager.getCurrentShootRecord());
            } else {
                Toast toast = Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.failed_to_save_sheets_to) + DataStorage.getExternalStorageName() + "!", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    private void drawRedHighlightBox(Canvas canvas) {
        if (mRedHighlightBox.isVisible()) {
            Paint redHighlighterPaint = new Paint();
            redHighlighterPaint.setColor(Color.RED);
            redHighlighterPaint.setStyle(Paint.Style.STROKE);
            // The stroke width scales with the sheet width using integer division. For example,
            // 1080 / 150 = 7 px. A width under 150 gives 0, which Android draws as a hairline.
            redHighlighterPaint.setStrokeWidth(mScoreSheetScaledWidth / 150);

            canvas.drawRect(mRedHighlightBox.getRect(), redHighlighterPaint);
        }
    }

    public RedHighlightBox getRedHighlightBox() {
        return mRedHighlightBox;
    }
}
