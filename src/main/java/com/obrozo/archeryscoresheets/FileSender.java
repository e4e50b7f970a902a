/*
 * Builds a share intent that attaches a shoot record's zip archive from external storage and hands
 * it to the system chooser. promptUserToSendShootRecord runs createIntentToSendZippedRecord at
 * once, then opens a yes/no dialog whose yes button runs it again for the same record. The archive
 * must already exist in the ArcheryScoreSheets folder of external storage, named from the record's
 * storage folder name plus .zip; nothing here creates it.
 */
package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class FileSender
{
    private MainActivity mMainActivity;

    /**
     * The activity passed in must be a MainActivity, otherwise the cast throws a
     * ClassCastException during construction.
     */
    public FileSender(Activity activity)
    {
        mMainActivity = (MainActivity) activity;
    }

    /**
     * The boolean result of each send attempt is ignored, so the send-again prompt appears whether
     * or not the first chooser was shown.
     */
    public void promptUserToSendShootRecord(ShootRecord recToSend)
    {
        final ShootRecord shootRecord = recToSend;
        createIntentToSendZippedRecord(shootRecord);

        new AlertDialog.Builder(mMainActivity)
                .setMessage(R.string.prompt_send_record_again)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        createIntentToSendZippedRecord(shootRecord);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Returns true only when the chooser was started; it returns false when external storage can't
     * be read, the zip file is absent, no activity answers the intent, or any exception is thrown
     * on the way.
     */
    public boolean createIntentToSendZippedRecord(ShootRecord recToSend)
    {
        boolean emailAttachmentSuccessfullyCreated = false;

        try
        {
            // Create a label for the Matchplay target(s), if we are in a Matchplay shoot.
            String matchplayLabel = "";
            String matchplaySecondTargetLabel = "";
            // Matchplay sheets cover two targets, so the second entry of the target array is
            // appended; for example targets 5 and 6 give the subject "Matchplay Flight Record:
            // <date> - <name> - Target 5 and Target 6".
            if (recToSend.getCurrentScoreSheet().isMatchplayIndividuals() || recToSend.getCurrentScoreSheet().isMatchplayTeams())
            {
                matchplayLabel = "Matchplay ";
                matchplaySecondTargetLabel = " and Target " + recToSend.getRecordTargets()[1];
            }

            // Create a label for the start position, if we are in a Field shoot.
            String startingLabel = "";
            // Field shoots label the target as the starting one, giving for example "Flight
            // Record: <date> - <name> - Starting Target 3".
            if (recToSend.getCurrentScoreSheet().isField())
            {
                startingLabel = "Starting ";
            }

            String emailSubject = matchplayLabel + "Flight Record: " + recToSend.getRecordDate() + " - " + recToSend.getRecordName() + " - " +
                    startingLabel + "Target " + recToSend.getRecordTargets()[0] + matchplaySecondTargetLabel;

            String emailBody = MainActivity.mContext.getString(R.string.app_name) + "\n\r\n\r" +
                    "Please find attached the following completed flight record: \n\r" +
                    recToSend.getRecordDate() + " - " + recToSend.getRecordName() + " - " + recToSend.getRecordRound() + " - " +
                    startingLabel + "Target " + recToSend.getRecordTargets()[0] + matchplaySecondTargetLabel;

            if (DataStorage.externalStorageCanBeReadFrom())
            {
                // Create a file object of the zip archive.
                String fileName = recToSend.getFolderNameForStorage() + ".zip";
                // The path is the external storage root plus ArcheryScoreSheets, so it must match
                // where the zip archives are written.
                File record = new File(Environment.getExternalStorageDirectory().getPath() + "/ArcheryScoreSheets/", fileName);
                if (!record.exists())
                {
                    emailAttachmentSuccessfullyCreated = false;
                }
                else
                {
                    // With ownerOnly set to false, read permission is granted to everyone, so the
                    // app that receives the file URI can open the archive.
                    record.setReadable(true, false);

                    // Attempt to create the email intent.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

                    // Add the zipped record.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(record));

                    // Verify that the intent will resolve to an activity.
                    List<ResolveInfo> activities = mMainActivity.getPackageManager().queryIntentActivities(emailIntent, 0);
                    boolean isIntentSafe = activities.size() > 0;
                    if (isIntentSafe)
                    {
                        mMainActivity.startActivity(Intent.createChooser(emailIntent, mMainActivity.getString(R.string.send_shoot_record_using)));
                        emailAttachmentSuccessfullyCreated = true;
                    }
                    else
                    {
                        emailAttachmentSuccessfullyCreated = false;
                    }
                }
            }
            else
            {
                emailAttachmentSuccessfullyCreated = false;
            }
        }
        catch (Exception e)
        {
            emailAttachmentSuccessfullyCreated = false;
        }

        return emailAttachmentSuccessfullyCreated;
    }
}
