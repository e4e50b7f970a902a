package com.obrozo.archeryscoresheets;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * The connection settings are static, so every new instance overwrites them for all instances.
 */
public class SyncSMB  extends AsyncTask<Void, Void, Void> {
    public static String user;
    public static String pass;
    public static String ipaddress;
    public static String pc_folder;
    public static String[] files;

    SmbFile dir;
    SmbFile server;
    NtlmPasswordAuthentication auth;
    int sync_time;

    String url = null;

    // Constructor Method
    public SyncSMB(String nuser, String npass, String nipaddr, String npc_folder){
        user = nuser;
        pass = npass;
        ipaddress = nipaddr;
        pc_folder = npc_folder;
    }

    @Override
    protected Void doInBackground(Void... params) {
        url = "smb://" + ipaddress + "/" + pc_folder + "/";
        // Logs onto shared directory
        try {
            auth = new NtlmPasswordAuthentication(ipaddress, user, pass);
            dir = new SmbFile(url, auth);
        } catch (MalformedURLException e) {
        }


        server = null;

        try {
            // Both user and pass must be non-null here. When both are empty, the share is opened
            // without credentials.
            if(user.equals("") && pass.equals("")){
                server = new SmbFile("smb://" + ipaddress + "/" + pc_folder + "/");
            }else{
                server = new SmbFile("smb://" + ipaddress + "/" + pc_folder + "/",auth);
            }
        } catch (MalformedURLException e) {
        }

        try {
            // A failed listing leaves files null, and the copy below is then skipped.
            files = server.list();
        } catch (Exception e) {
            files = null;
        }
        try {
            if(files != null){
                File sourceFolder = new File("xxx path to folder on sd card !!!");
                copyDirectory(sourceFolder,server);
            }
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /**
     * Takes a source File layout and a destination layout and copies the file tree from one location to another.
     * A SmbFile object is used as the destination so that the files can be written to the SMB share.
     * 	@param sourceLocation the local file system source
     * 	@param targetLocation the remote file system target in a jcifs smbfile object
     */
    public static void copyDirectory(File sourceLocation , SmbFile targetLocation)
            throws IOException {
        try {
            if (sourceLocation.isDirectory()) {
                // If list() returns null, the resulting exception is caught below and this
                // directory is skipped.
                String [] children = sourceLocation.list();
                for (int i=0; i<children.length; i++) {
                    // Every call catches its own exceptions, so one failing child does not stop
                    // its siblings from being copied.
                    copyDirectory(new File(sourceLocation, children[i]),
                            new SmbFile(targetLocation, children[i]));
                }
            } else {
                // create the streams to the file
                InputStream in = new FileInputStream(sourceLocation);
                OutputStream out = targetLocation.getOutputStream();
                // Copies in 1024-byte chunks. read() returns -1 at end of file, which ends the
                // loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                //Release the resources
                in.close();
                out.close();
            }
        } catch(Exception e){
        }
    }

}
