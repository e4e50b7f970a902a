/*
 * Robolectric tests cover the sync settings screen and the PC folder picker. The first test
 * removes the active network and opens the screen. It then checks that browsing before a PC is
 * chosen only shows a toast, and that scanning shows a check-connection dialog. The second test
 * builds the folder picker on its own and clicks the first listed folder. It then feeds the
 * picker's result back into the main activity and checks the folder field.
 */
package com.obrozo.archeryscoresheets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sync settings screen: scanning for PCs, and choosing a folder on a PC. */
public class SyncTest extends AppTest
{
    @Test
    public void scanWithoutWifiAsksToCheckTheConnection()
    {
        start();
        // A null active network is how the test puts the device offline before the scan.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The home screen's sync button, hidden while live score sync is off, is what shows the screen.
        click(R.id.button_sync_settings);
        assertEquals(MainActivity.STATE_SYNC_SETTINGS_SCREEN, activity.getAppVisibleState());
        // The search progress bar is expected to be sized at 254 steps.
        assertEquals(254, ((ProgressBar) view(R.id.sync_search_progressbar)).getMax());

        click(R.id.button_browse_pc);
        assertEquals(activity.getString(R.string.select_the_pc), ShadowToast.getTextOfLatestToast());
        click(R.id.button_scan_ip);
        assertEquals(activity.getString(R.string.check_wifi_connection),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A failed scan must not leave the scan button disabled.
        assertEquals(true, view(R.id.button_scan_ip).isEnabled());
    }

    @Test
    public void chosenPcFolderIsShownInTheSettings()
    {
        start();
        // The loopback address and empty credentials are all the picker is given to list folders
        // from.
        Intent browse = new Intent(activity, SyncChoosePCfolder.class).putExtra("ipaddress", "127.0.0.1").putExtra("username", "").putExtra("password", "");
        SyncChoosePCfolder folders = Robolectric.buildActivity(SyncChoosePCfolder.class, browse).setup().get();
        // Queued main-thread work is run so the list is filled before item 0 is read.
        idle();
        ListView list = (ListView) folders.findViewById(R.id.pc_folders_list_view);
        String folder = (String) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        // The picker was not started by the main activity, so its result is delivered by hand
        // under the browse request code.
        activity.onActivityResult(SyncSettingsScreen.REQUEST_CODE_BROWSE_PC_FOLDERS, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        assertEquals(folder, ((EditText) view(R.id.edit_pc_folder)).getText().toString());
    }
}
