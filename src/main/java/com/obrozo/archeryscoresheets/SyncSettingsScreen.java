/*
 * Provides the sync settings screen: it scans the local Wi-Fi subnet for machines answering on the
 * SMB port, lists those whose name resolves, and lets the user pick one, log in and browse for a
 * PC folder. Tapping a list row stores the host's IP and opens a login dialog whose credentials
 * are tested by listing the host's shares in a background task. The chosen IP and credentials are
 * shared fields read later by the browse button, which sends them to a folder-chooser activity.
 * The chosen folder only reaches the edit box when the activity result is passed to
 * onMainActivityResult. A host must be picked before browsing, otherwise only a toast is shown.
 */
package com.obrozo.archeryscoresheets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Enumeration;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SyncSettingsScreen {

	private LinearLayout mSyncSettingsVerticalLayout;
	private MainActivity mMainActivity;
	private ProgressBar mSyncScanProgressBar;
	private Button mScanButton;
	private ListView mIpListView;
	private IpAdapter mIpAdapter;
	private Button mBrowsePCbutton;
	private EditText mPCfolderEditText;
	/**
	 * Tags the folder-chooser request so onMainActivityResult can tell its result apart from other
	 * activity results.
	 */
	protected static final int REQUEST_CODE_BROWSE_PC_FOLDERS = 1;
	/**
	 * Stays null until a list row is tapped, which makes the browse button show a toast instead of
	 * launching the chooser.
	 */
	private String mChosenIpAddress;
	/**
	 * Stay null until the login dialog's button is pressed; two empty strings make
	 * taskToAttemptLogin connect without authentication.
	 */
	private String mUsername, mPassword;


	//---------------------------------------------------------------------------------
	// ---SyncSettingsScreen CONSTRUCTOR
	//---------------------------------------------------------------------------------
	public SyncSettingsScreen(Activity activity) {

		// Throws ClassCastException unless the activity is a MainActivity, whose screen-state and
		// layout methods this class needs.
		mMainActivity = (MainActivity) activity;
		mSyncSettingsVerticalLayout = (LinearLayout) activity.findViewById(R.id.sync_settings_screen_vertical_layout);
		mSyncScanProgressBar = (ProgressBar) activity.findViewById(R.id.sync_search_progressbar);
		mIpListView = (ListView) activity.findViewById(R.id.network_locations_list_view);
		mScanButton = (Button)activity.findViewById(R.id.button_scan_ip);
		mBrowsePCbutton = (Button) activity.findViewById(R.id.button_browse_pc);
		mPCfolderEditText = (EditText) activity.findViewById(R.id.edit_pc_folder);

		// Listeners are attached only after every view above is looked up, because they use those
		// fields.
		initialiseSyncSettingsScreenListeners();
	}


	//---------------------------------------------------------------------------------
	// ---INITIALISE SYNC SETTINGS SCREEN LISTENERS
	//---------------------------------------------------------------------------------
	private void initialiseSyncSettingsScreenListeners()
	{
		mIpListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The IP comes from the row's host-ip text view filled in IpAdapter.getView, so
				// both must use the same view id.
				mChosenIpAddress = ((TextView)view.findViewById(R.id.list_hostip)).getText().toString();
				showLogin();

			}
		});
		mScanButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				mSyncScanProgressBar.setProgress(0);
				// Stays disabled until onPostExecute, so a second scan cannot start while one is
				// running.
				mScanButton.setEnabled(false);

				//Run the scan in parallel where the platform supports it.
				if(Build.VERSION.SDK_INT >= 11)
				{
					// executeOnExecutor needs API 11; the thread pool keeps the scan from queueing
					// behind other AsyncTasks.
					new taskForScanningHosts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					new taskForScanningHosts().execute();
				}

			}
		});

		mBrowsePCbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Credentials may still be null here if the login dialog was never confirmed; they
				// are passed on as they are.
				if(mChosenIpAddress != null)
				{
					Intent popup = new Intent(mMainActivity,SyncChoosePCfolder.class);
					popup.putExtra("ipaddress",mChosenIpAddress);
					popup.putExtra("username",mUsername);
					popup.putExtra("password",mPassword);
					mMainActivity.startActivityForResult(popup, REQUEST_CODE_BROWSE_PC_FOLDERS);
				}
				else
				{

					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(MainActivity.mContext,
							MainActivity.mContext.getString(R.string.select_the_pc), 0).show();
				}

			}
		});
	}


	public void goBackToHomeScreen()
	{
		new AlertDialog.Builder(mMainActivity)
		.setMessage(R.string.back_to_homescreen_confirmation)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Visible state 0 is set only on confirmation; the No button just dismisses the
				// dialog.
				mMainActivity.setAppVisibleState(0,null);
			}
		})
		.setNegativeButton(R.string.no, null).show();
	}

	public void showScreen()
	{
		// Clears progress left from an earlier scan each time the screen is shown.
		mSyncScanProgressBar.setProgress(0);
		mScanButton.setEnabled(true);

		mMainActivity.setAppVisibleState(7,null);
	}

	public LinearLayout getLayout()
	{
		return mSyncSettingsVerticalLayout;
	}


	public void onMainActivityResult(int requestCode, int resultCode, Intent data) {

		//if the user has chosen a folder on the PC...
		if (resultCode == Activity.RESULT_OK && requestCode==REQUEST_CODE_BROWSE_PC_FOLDERS)
		{
			//Display the chosen folder in the edit box.
			mPCfolderEditText.setText(data.getExtras().getString("chosenpcfolder"));
		}
	}



	/**
	 * Helper class for showing & binding Ip scan result data to the listview
	 */
	private class IpAdapter extends BaseAdapter{
		/**
		 * Parallel lists: the name and address at the same index describe one host, and the count
		 * is taken from the names.
		 */
		ArrayList<String> ipNames,ipAddresses;

		public IpAdapter(ArrayList<String> nameList, ArrayList<String> addressList){
			ipNames=nameList;
			ipAddresses=addressList;
		}

		public int getCount() {
			return ipNames.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the host data; rows read their text directly from
			// the two lists.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewGroup root = null;
			// A new row is inflated on every call, ignoring convertView, and no parent is given so
			// nothing is attached here.
			View v =  mMainActivity.getLayoutInflater().inflate(R.layout.listview_pcitemlayout,root);

			TextView ipName = (TextView) v.findViewById(R.id.list_hostname);
			TextView ipAddress = (TextView) v.findViewById(R.id.list_hostip);

			ipName.setText(ipNames.get(position));
			ipAddress.setText(ipAddresses.get(position));

			return v;
		}
	}


	/**
	 * Helper class to render the list based on param hostNameList and hostAddressList
	 * sourced on doInBackground();
	 */	
	private class taskForScanningHosts extends AsyncTask<Void, Integer, Boolean>{

		/**
		 * Filled on the background thread and bound to the list view on the UI thread in
		 * onProgressUpdate.
		 */
		ArrayList<String> hostNameList = new ArrayList<String>();
		ArrayList<String> hostAddressList = new ArrayList<String>();

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = true;
			// Without an active Wi-Fi connection no scan is made and false is returned, which
			// triggers the Wi-Fi dialog.
			if(wifiNetworkIsAvailableAndConnected())
			{

				try {

					// We need to know the subnet that the device is conencted to first so that
					// we can generate a sensible list of IP addresses on that subnet to check.
					Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
					// Stays empty if no matching address is found; the last matching address seen
					// wins.
					String ipAddressSubnet = "";

					while (netInterfaces.hasMoreElements()) {
						NetworkInterface netInterface = netInterfaces.nextElement();
						Enumeration<InetAddress> addresses = netInterface.getInetAddresses();

						while (addresses.hasMoreElements()) {
							InetAddress ip = addresses.nextElement();
							// Only interfaces named wlan0 or eth0 are used to find the subnet.
							if(netInterface.getName().equals("wlan0") || netInterface.getName().equals("eth0"))
							{
								String ipAddressRaw = ip.getHostAddress();
								if (ipAddressRaw.indexOf('.',ipAddressRaw.indexOf('.')+1) != -1) {
									ipAddressSubnet = ipAddressRaw.substring(0, ipAddressRaw.lastIndexOf('.'));
								}
							}
						}
					}


					// Now that we know the subnet we can form the IP addresses to check for SMB hosts on.
					for (int i=1; i<255; i++){
						String tmpHostAddress = ipAddressSubnet+"."+i;

						// Each probe can take up to its 100 ms timeout, so a scan of 254 silent
						// addresses takes about 25 seconds plus name lookups.
						if(hostIsReachable(tmpHostAddress)){

							//Get the NetBIOS or DNS name of the remote machine
							String tmpNetbiosDnsName = UniAddress.getByName(tmpHostAddress).getHostName();

							//Only list hosts whose name could be resolved to something other than the address itself.
							if(!tmpHostAddress.equals(tmpNetbiosDnsName)){
								// Both lists are appended together to keep their indices aligned.
								hostNameList.add(tmpNetbiosDnsName);
								hostAddressList.add(tmpHostAddress);
							}
						}

						//We need to publish intermediate results to a publicProgress(); method
						publishProgress(i);
					}

				} catch (Exception e) {
					// Any exception, such as a failed name lookup, ends the scan early; hosts
					// already found stay in the lists.
					success = false;
				}
			}
			else
			{
				success = false;
			}
			return success;
		}

		protected void onProgressUpdate(Integer... progress) {
			// One step per address tried, 254 in a full scan.
			mSyncScanProgressBar.incrementProgressBy(1);

			//Create the listview adapter and set it to the list
			mIpAdapter = new IpAdapter(hostNameList,hostAddressList);
			mIpListView.setAdapter(mIpAdapter);
			mIpAdapter.notifyDataSetChanged();
		}

		protected void onPostExecute(Boolean result) {
			mScanButton.setEnabled(true);
			// False means either no Wi-Fi or an exception during the scan; both show the same
			// message.
			if(!result){
				//Ask the user to check their wifi connection.
				new AlertDialog.Builder(mMainActivity)
				.setMessage(R.string.check_wifi_connection)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

			}
		}
	}



	//---------------------------------------------------------------------------------
	// ---CHECK IF NETWORK IS AVAILABLE AND CONNECTED
	//---------------------------------------------------------------------------------
	public boolean wifiNetworkIsAvailableAndConnected()
	{
		boolean networkAvailableAndConnected = true;
		// Uses the static context held by MainActivity rather than mMainActivity.
		ConnectivityManager mConnectivity = (ConnectivityManager) MainActivity.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if(info != null)
		{
			// True only when the active network is available, connected and of Wi-Fi type; mobile
			// data alone gives false.
			if (!info.isAvailable() || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
				networkAvailableAndConnected = false;
			}
		}
		else
		{
			// A null NetworkInfo means there is no active network.
			networkAvailableAndConnected = false;
		}

		return networkAvailableAndConnected;
	}


	private static boolean hostIsReachable(String addressToCheck)
	{
		boolean exists = false;
		try
		{

			//Try to connect to the SMB port (445) with a 100ms timeout.
			SocketAddress sockaddr = null;
			Socket sock = new Socket();
			int port = 445;
			sockaddr = new InetSocketAddress(addressToCheck, port);
			// Success within 100 ms means something accepts connections on port 445; a refusal or
			// timeout throws and leaves exists false.
			sock.connect(sockaddr, 100);
			sock.close();
			exists = true;

		} catch(Exception e){/* Ignore */}
		return exists;
	}


	private void showLogin()
	{
		// Briefly shows the chosen IP before the login dialog.
		Toast.makeText(MainActivity.mContext,mChosenIpAddress, 0).show();

		View v=mMainActivity.getLayoutInflater().inflate(R.layout.login_layout, (ViewGroup) mMainActivity.findViewById(R.id.toastView));

		final EditText lbl_name,lbl_pwd;
		Button Login;

		lbl_name=(EditText) v.findViewById(R.id.main_uname);
		lbl_pwd=(EditText) v.findViewById(R.id.main_pwd);
		Login=(Button) v.findViewById(R.id.main_login);
		AlertDialog.Builder alert=new AlertDialog.Builder(mMainActivity); 
		alert.setTitle("Login                   ");
		alert.setView(v);
		// The dialog is created before the listener so the final reference can be cancelled from
		// inside it.
		final AlertDialog alertDialog = alert.create();

		Login.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Stored on the screen so the browse button can pass them to the folder chooser.
				mUsername=lbl_name.getText().toString();
				mPassword=lbl_pwd.getText().toString();
				new taskToAttemptLogin().execute();
				// The dialog closes straight away; the login result is reported later by a toast.
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}


	public class taskToAttemptLogin extends AsyncTask<Void, Void, Void>{
		/**
		 * Stays null after any failure; a successful listing is what counts as a login.
		 */
		String[] filesOnServer;
		@Override
		protected Void doInBackground(Void... params) {
			String url = "smb://" + mChosenIpAddress + "/";
			SmbFile smbFile = null;
			try {
				if(mUsername.equals("")  && mPassword.equals(""))
				{
					smbFile = new SmbFile(url);
				}
				else{
					// The chosen IP is passed as the domain argument of the NTLM credentials.
					smbFile = new SmbFile(url, new NtlmPasswordAuthentication(mChosenIpAddress ,mUsername, mPassword));
				}

			} catch (Exception e) {
			}
			try {
				// list() does the network I/O; any SmbException, whether denied or unreachable, is
				// recorded as null.
				filesOnServer = smbFile.list();

			} catch (SmbException e) {
				filesOnServer = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Null covers every failure, so an unreachable host is also reported as "Access
			// Denied".
			if(filesOnServer == null)
				Toast.makeText(MainActivity.mContext, "Access Denied", Toast.LENGTH_LONG).show();
			else
			{
				Toast.makeText(MainActivity.mContext, "Login Success",Toast.LENGTH_LONG).show();
			}

		}



	}
}
