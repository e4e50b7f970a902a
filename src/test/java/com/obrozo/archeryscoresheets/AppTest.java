/*
 * Base class for tests that drive MainActivity under Robolectric as a user would. Each test calls
 * start, then uses helpers that type into fields, pick spinner positions, click buttons, answer
 * dialogs and send touch events at pixel positions worked out from Dimensions. Most helpers idle
 * the main looper afterwards, so work the app posted has run before the test checks anything.
 * Results are read back from ShootRecordManager's current record and its current sheet.
 */
package com.obrozo.archeryscoresheets;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app as a user does: through its screens, buttons, lists and touches on the sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest
{
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Runs before each test. Storage reports as mounted, so code that checks the storage state
     * sees it as available. AsyncTasks run on the calling thread, so their results already exist
     * when the click that started them returns.
     */
    @Before
    public void mountStorageAndRunTasksAtOnce()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected MainActivity start()
    {
        // setup takes the activity through create, start and resume and makes it visible. The idle
        // then runs anything the activity posted while starting.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Pauses the running app, as leaving it does, and starts it again from storage. */
    protected MainActivity restart()
    {
        // The old activity goes through pause, stop and destroy, so whatever those callbacks save
        // is done before a fresh activity is built.
        controller.pause().stop().destroy();
        return start();
    }

    protected static void idle()
    {
        // Moves the paused main looper forward by 100 ms and runs the messages due in that span.
        // For example, a postDelayed of 50 ms runs, but one of 200 ms does not.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    protected static File storage()
    {
        // The app's folder under external storage, for tests that look at the files written there.
        return new File(Environment.getExternalStorageDirectory(), "ArcheryScoreSheets");
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id)
    {
        // The unchecked cast lets callers assign the result to any View type. A wrong type fails
        // with ClassCastException where the caller assigns it, and an id that is not found gives
        // null.
        return (T) activity.findViewById(id);
    }

    protected void click(int id)
    {
        // performClick calls the click listener directly, without touch events. The idle then runs
        // what the listener posted.
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text)
    {
        ((EditText) view(id)).setText(text);
    }

    /**
     * The button argument is a dialog button constant such as DialogInterface.BUTTON_POSITIVE,
     * applied to the most recently shown dialog.
     */
    protected static void answerDialog(int button)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    protected static void chooseDialogItem(int item)
    {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    protected static void clickListRow(ListView list, int row)
    {
        // Passes row as both the position and the id. getChildAt counts only laid-out children, so
        // the row must be on screen, or the view passed is null.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    /**
     * Reads static manager state, so it gives whichever record the app last made current.
     */
    protected static ShootRecord record()
    {
        return ShootRecordManager.getCurrentShootRecord();
    }

    protected static ScoreSheet sheet()
    {
        return record().getCurrentScoreSheet();
    }

    /** Makes a record through the home screen's insert button and the prep screen's create button. */
    protected void makeRecord(String name, String round, String target, String targetTwo, int archers, int sheetType)
    {
        click(R.id.button_insert_shoot_record);
        type(R.id.edit_record_name, name);
        type(R.id.edit_record_round, round);
        type(R.id.edit_record_target, target);
        // Target two is typed even for non-matchplay types; the create button reads it only for
        // matchplay sheets.
        type(R.id.edit_record_target_two, targetTwo);
        ((Spinner) view(R.id.spinner_number_of_archers)).setSelection(archers - 1);
        ((Spinner) view(R.id.spinner_sheet_type)).setSelection(sheetType);
        // Spinner positions start at zero, hence archers - 1 above. Create then either shows a
        // toast or opens the archer details panel.
        click(R.id.button_create_shoot_record);
    }

    /** Fills the archer details panel (choosing the first option of each list shown) and closes it. */
    protected void enterDetails(String givenName, String surname, String club)
    {
        type(R.id.edit_team_name, "Team " + givenName);
        // Every name field is filled whether or not this sheet type shows it, so one helper serves
        // both individual and team sheets.
        for (int id : new int[] {R.id.edit_archer_name, R.id.edit_archer_two_name, R.id.edit_archer_three_name})
        {
            type(id, givenName);
        }
        for (int id : new int[] {R.id.edit_archer_surname, R.id.edit_archer_two_surname, R.id.edit_archer_three_surname})
        {
            type(id, surname);
        }
        type(R.id.edit_archer_club, club);
        // Runs work posted by the text changes before the lists are checked for visibility.
        idle();
        for (int id : new int[] {R.id.archer_malefemale_list_view, R.id.archer_experience_list_view, R.id.archer_bowtype_list_view,
                R.id.archer_bowtype_field_list_view, R.id.archer_pegcolour_list_view})
        {
            ListView list = view(id);
            // Only the lists this sheet type shows are answered. setItemChecked marks row 0, and
            // the row click runs the list's listener.
            if (list.getVisibility() == View.VISIBLE)
            {
                list.setItemChecked(0, true);
                clickListRow(list, 0);
            }
        }
        click(R.id.button_done_entering_archer_details);
    }

    /** Draws the sheet view as the screen does, which also sets the sheet's scaled size. */
    protected Bitmap drawSheet()
    {
        View sheetView = view(R.id.sheet_rendering_view);
        // The bitmap has the view's laid-out size; if the width or height is zero, createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(sheetView.getWidth(), sheetView.getHeight(), Bitmap.Config.ARGB_8888);
        sheetView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Opens the arrow scores panel by touching the first arrow cell of a distance's table. */
    protected void touchTable(int distance)
    {
        // Touches one column right of the table's left edge and one row below its top, or two rows
        // on field sheets. For a table at column 3, row 10, that is cell (4, 11), or (4, 12) on a
        // field sheet.
        touchCell(sheet().getDistanceLeftOffsetFromLeftMargin(distance) + 1, sheet().getDistanceTopOffsetFromTopMargin(distance) + (sheet().isField() ? 2 : 1));
    }

    /** Presses the shown score button labelled with this score, as the arrow scores panel shows them. */
    protected void pressScore(String score)
    {
        // The whole panel tree is searched for a button whose text matches exactly, so "1" does
        // not match "10". The first match in depth-first order is the one pressed.
        Button button = findShownButton(view(R.id.arrow_scores_input_panel), score);
        if (button == null) throw new AssertionError("No score button " + score + " shown");
        button.performClick();
        idle();
    }

    private static Button findShownButton(View parent, String text)
    {
        // isShown needs the button and every ancestor to be visible, so buttons in hidden rows are
        // skipped.
        if (parent instanceof Button && parent.isShown() && ((Button) parent).getText().toString().equals(text)) return (Button) parent;
        if (!(parent instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++)
        {
            Button found = findShownButton(((ViewGroup) parent).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Signs in the signature view by dragging across its box, draws it as the screen does, and presses done. */
    protected void sign()
    {
        View signatures = view(R.id.signatures_view);
        long now = SystemClock.uptimeMillis();
        // Every event shares one timestamp. The stroke runs from x 100 to x 620 in steps of 40. y
        // wobbles by x % 80, which is 40 at 120 and 0 at 160 and alternates from there, so the
        // path is not a straight line.
        int top = Dimensions.getSignaturesHeight(true) * 7;
        signatures.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, top, 0));
        for (int x = 120; x <= 600; x += 40)
        {
            signatures.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, top + (x % 80), 0));
        }
        signatures.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 620, top + 30, 0));
        // Drawing onto a throwaway bitmap runs the view's drawing before done is pressed.
        signatures.draw(new Canvas(Bitmap.createBitmap(signatures.getWidth(), signatures.getHeight(), Bitmap.Config.ARGB_8888)));
        click(R.id.button_done_signature);
    }

    /** Touches the middle of a cell of the sheet's grid, counted from the margins. */
    protected void touchCell(int column, int row)
    {
        drawSheet();
        // The cell's centre in pixels is the margin, plus the width of the columns before it, plus
        // half a cell, and the same for y. Every Dimensions call here passes true, as the other
        // helpers do.
        int x = Dimensions.getLeftAndTopMargin(true) + Dimensions.getWidthOfThisManyColumns(true, column) + Dimensions.getIndividualCellWidth(true) / 2;
        int y = Dimensions.getLeftAndTopMargin(true) + Dimensions.getHeightOfThisManyRows(true, row) + Dimensions.getIndividualCellHeight(true) / 2;
        View sheetView = view(R.id.sheet_rendering_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap.
        sheetView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        sheetView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
