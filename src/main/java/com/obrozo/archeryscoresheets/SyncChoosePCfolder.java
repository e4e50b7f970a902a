package com.obrozo.archeryscoresheets;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbSession;

/**
 * Lists the folders on the host given in the intent extras. The chosen name is returned under the
 * extra "chosenpcfolder".
 */
public class SyncChoosePCfolder extends Activity implements AdapterView.OnItemClickListener {
    private UniAddress domain;
    private String user;
    private String pass;
    private String ipaddress;

    SmbFile dir;

    ListView lv;
    SmbFile server;
    NtlmPasswordAuthentication auth;

    private String url;
    private String[] shares;
    private String[] files;
    private NtlmPasswordAuthentication authentication;
    private TextView mHintText;

    /**
     *  Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcfolders_layout);

        //get the bundle:
        Bundle extras = getIntent().getExtras();

        //get the value from the bundle:
        if (extras != null){
            // Missing extras leave these null, and the URL below then contains "null" as the host.
            ipaddress = extras.getString("ipaddress");
            user = extras.getString("username");
            pass = extras.getString("password");
        }

        mHintText = (TextView) findViewById( R.id.hint_pcfolders );
        if (ipaddress != null)
        {
            // add new line and second line for the hint view
            mHintText.setText(ipaddress + "\n");
        }

        otherSyncSMB osmb = new otherSyncSMB();
        osmb.execute();

    }

    //Asynchronous task to list the shared folders on the PC
    public class otherSyncSMB extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            url = "smb://" + ipaddress + "/";
            server = null;
            try {
                // The IP address is passed as the domain for these credentials.
                auth = new NtlmPasswordAuthentication(ipaddress, user, pass);
                dir = new SmbFile(url,auth);
                // Any exception stops the remaining steps and is swallowed. If the authenticated
                // listing fails, the anonymous one is never tried and files stays null.
                shares = dir.list();
                server = new SmbFile(url);
                files = server.list();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the list view can be updated here.
            super.onPostExecute(result);
            //call the method to add all the shared folder names to the list view
            detail();
        }


    }

    /**
     * Logon a domain user, obtain credentials.
     * Connects to Domain @param Address with Username @param Username and Password @param Password
     */
    public void login(final String Address, final String Username, final String Password) throws Exception {
        setDomain(UniAddress.getByName(Address));
        setAuthentication(new NtlmPasswordAuthentication(Address, Username, Password));
        // The credentials are stored before logon, so they remain set even if logon throws.
        SmbSession.logon(getDomain(), authentication);
    }

    public UniAddress getDomain() {
        return domain;
    }

    public void setDomain(UniAddress domain) {
        this.domain = domain;
    }

    public NtlmPasswordAuthentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(NtlmPasswordAuthentication authentication) {
        this.authentication = authentication;
    }

    /**
     * @param Path Path to file or directory, such as smb://host/share/path/to/file.txt
     * @return List<String>
     * @throws Exception
     */
    public LinkedList<String> getList(final String Path) throws Exception {
        // this result list contains everything from the specified folder
        final LinkedList<String> fList = new LinkedList<String>();
        // Uses the credentials stored by login(). Without a login the authentication field is
        // null.
        final SmbFile f = new SmbFile(Path, authentication);
        final SmbFile list[] = f.listFiles();
        for (int a = 0; a < list.length; a++) {
            fList.add(list[a].getName());
        }
        return fList;
    }

    public void detail(){

        lv = (ListView)findViewById(R.id.pc_folders_list_view);
        String[] arr = {"No Shared Folders"};
        // The anonymous listing is preferred over the authenticated one. When both are null, a
        // one-item placeholder is shown, and that text is returned like a folder name if tapped.
        if(files != null){
            lv.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, files));
        }else if(files == null && shares != null){
            lv.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, shares));
        }else if(files == null){
            lv.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, arr));
        }
        lv.setOnItemClickListener(this);
    }

    /**
     * Gets user selection
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long id)  {
        lv.getItemIdAtPosition(position);
        String item = (String)lv.getItemAtPosition(position);
        // The result reuses the starting intent, so the caller also gets back the extras it sent.
        getIntent().putExtra("chosenpcfolder", item);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
