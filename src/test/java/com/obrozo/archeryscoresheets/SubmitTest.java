/*
 * Robolectric tests drive the main activity through making a two-sheet record and pressing submit,
 * then inspect the files in storage and the activity that was started. The first test names the
 * archer once and checks that every sheet becomes ready. It then reads back the second sheet's
 * image, spreadsheet and summary text, the zip's entry order and the share chooser. The second
 * test leaves a sheet incomplete and checks that submit writes no Sheet1 image or zip before the
 * dialog is answered. It then answers twice and, after a restart, checks that only Bob's sheet
 * remains.
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jxl.Workbook;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Submitting a record: the completeness check, the exports of every sheet, the zip and the share intent. */
public class SubmitTest extends AppTest
{
    @Test
    public void testNameFillsEverySheetAndSubmitSharesTheExports() throws Exception
    {
        start();
        makeRecord("Club shoot", "WA 70m", "5", "", 2, 0);
        type(R.id.edit_archer_name, "test");
        click(R.id.button_done_entering_archer_details);
        assertEquals(MainActivity.STATE_SCORE_SHEETS_SCREEN, activity.getAppVisibleState());
        for (ScoreSheet sheet : record().getListOfScoreSheets())
        {
            assertTrue(sheet.readyToSubmit());
        }
        // Gives the package manager an app that handles a plain-text send intent, so the share
        // step has a target to resolve to.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Mail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);

        click(R.id.button_submit_sheets);

        // The toast must name the storage root itself, not the record's subfolder.
        assertEquals(activity.getString(R.string.saved_completed_sheets_to) + storage().getPath(), ShadowToast.getTextOfLatestToast());
        File folder = new File(storage(), record().getFolderNameForStorage());
        ScoreSheet second = record().getListOfScoreSheets().get(1);
        Bitmap image = BitmapFactory.decodeFile(new File(folder, "Sheet2.png").getPath());
        // The exported image must come out at a fixed 1180 by 1888 pixels.
        assertEquals(1180, image.getWidth());
        assertEquals(1888, image.getHeight());
        Workbook excel = Workbook.getWorkbook(new File(folder, "Sheet2.xls"));
        int top = second.getDistanceTopOffsetFromTopMargin(1);
        // jxl's getCell takes column then row, both zero-based, so this reads column 4 three rows
        // below the first distance's offset.
        assertEquals(second.getArrowScore(1, 2, 3), excel.getSheet(0).getCell(4, top + 3).getContents());
        // The name cell sits one row above the row the sheet reports as its archer name row.
        assertEquals("TestGivenName TestSurname 2", excel.getSheet(0).getCell(0, second.getArcherNameRowIndex(0, 0) - 1).getContents());
        String summary = new String(Files.readAllBytes(new File(folder, "Sheet2Summary.txt").toPath()), "UTF-8");
        // Passing the summary as the message prints the whole file if the check fails.
        assertTrue(summary, summary.contains("Total: " + second.getOverallTotalScore() + ", Xs "));

        ArrayList<String> zipped = new ArrayList<String>();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(storage(), record().getFolderNameForStorage() + ".zip")));
        // Entries are read in the order they were written, so the assertion below also checks
        // ordering: each sheet's image, spreadsheet and summary, sheet 1 before sheet 2.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
        {
            zipped.add(entry.getName());
        }
        zip.close();
        assertEquals("[Sheet1.png, Sheet1.xls, Sheet1Summary.txt, Sheet2.png, Sheet2.xls, Sheet2Summary.txt]", zipped.toString());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose stream must be a file URI for the same
        // zip.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(storage(), record().getFolderNameForStorage() + ".zip")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void incompleteSheetIsReportedAndCanBeRemoved()
    {
        start();
        makeRecord("Club shoot", "WA 70m", "5", "", 2, 0);
        enterDetails("Ann", "Archer", "Bowmen");
        enterDetails("Bob", "Bowman", "Bowmen");

        click(R.id.button_submit_sheets);
        // The message is formatted with the incomplete sheet's archer, here Ann Archer.
        assertEquals(String.format(activity.getString(R.string.incomplete_sheet_dialog), "Ann Archer"),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        File folder = new File(storage(), record().getFolderNameForStorage());
        // Nothing is exported while the dialog is still waiting for an answer.
        assertFalse(new File(folder, "Sheet1.png").exists());
        assertFalse(new File(storage(), record().getFolderNameForStorage() + ".zip").exists());

        // Both dialogs are answered with the positive button, and the toast then reports that the
        // submission was aborted.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.submission_aborted), ShadowToast.getTextOfLatestToast());
        // The restart shows that the sheet's removal survives reloading the record.
        restart();
        assertEquals(1, record().getNumSheetsInRecord());
        assertEquals("Bob", sheet().getArcherGivenName(0, 0));
    }
}
