/*
 * A fragment that shows the zone list and a logout button, drawn from an inflated layout. It
 * registers with the CommunicationsController in onStart and unregisters in onStop, so passMessage
 * calls arrive only while it is started. Each resume sends the "I?01" command and reports state 1.
 * passMessage maps zone state, bypass and trouble messages to one redraw code, which
 * zonesUpdateHandler turns into a redraw of the list adapter. The confirmed logout path
 * unregisters, logs out, opens LoginEngk and finishes the host activity.
 */
package com.britelor.cytechaphone;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.britelor.cytechaphone.data.StringPair;
import com.britelor.cytechaphone.data.Zone;
import com.britelor.util.Logger;

import java.util.ArrayList;

public class ZonesFragmentEngk extends Fragment implements MessageThumper {
	
	/**
	 * passMessage posts only ZONE_STATE; bypass and trouble names are mapped to it.
	 */
	public static final int ZONE_STATE = 1;
	public static final int ZONE_BYPASS = 2;

	private ArrayList<Zone> 		zones = null;
	private ComfortListArrayAdapter<Zone> zoneListAdapter = null;
	private ListView				lv_zones;
	/**
	 * Set to true once the user confirms logout.
	 */
	boolean quitting = false;
	/**
	 * Kept so the private findViewById helper can search the inflated layout.
	 */
	View fragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		fragmentView = inflater.inflate(R.layout.activity_zones_fragment_engk, container, false);

		// Calls the private helper, so it must run after fragmentView is assigned above.
		Button btLogout = (Button) findViewById(R.id.bt_logout);
		btLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				logOutIfTheyReallyWantTo();
			}
		});

		lv_zones = (ListView) findViewById(R.id.lv_zones);

		zones = getComms().getZones();
		zoneListAdapter = new ComfortListArrayAdapter<Zone>(getActivity(), zones);
		lv_zones.setAdapter(zoneListAdapter);

		return fragmentView;
	}

	/**
	 * Throws NullPointerException if called before onCreateView sets fragmentView.
	 */
	private View findViewById(int resource) {
		return fragmentView.findViewById(resource);
	}

	/**
	 * Needs an attached activity; getActivity returns null after detach, and this call would then
	 * throw.
	 */
	CommunicationsController getComms() {
		ComfortApp main = (ComfortApp) getActivity().getApplicationContext();
		return main.Comms;
	}

	void logOutIfTheyReallyWantTo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Log out your COMFORT?");
		builder.setMessage("Do you want to log out?");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((ComfortApp) getActivity().getApplicationContext()).soundClick();
				// The fragment unregisters before logout, so no further messages are posted to it
				// while the connection is torn down.
				quitting = true;
				
				getComms().removeActivity(ZonesFragmentEngk.this);
				getComms().logout(true);
				
				Intent intent = new Intent(getActivity(), LoginEngk.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((ComfortApp) getActivity().getApplicationContext()).soundClick();
			}
		});

		AlertDialog dialog = builder.create();

		// Back and outside touches cannot dismiss the dialog; the user must choose OK or Cancel.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}

	@Override
	public void onPause() {
		Logger.verbose("Activity_lifecycle", "Dashboard pausing");
		getComms().setZoneActivityState(2);
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.verbose("Activity_lifecycle", "Dashboard resuming");
		// Sends the command on every resume, before reporting state 1.
		getComms().sendCommand("I?01");
		getComms().setZoneActivityState(1);
    	super.onResume();
	}

	@Override
	public void onStart() {
		Logger.verbose("Activity_lifecycle", "Dashboard starting");
		// Adding here and removing in onStop limits message delivery to the started period.
		getComms().addActivity(this);
		getComms().setZoneActivityState(0);
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.verbose("Activity_lifecycle", "Dashboard stopping");
		getComms().removeActivity(this);
		getComms().setZoneActivityState(4);
		super.onStop();
	}
	
	/**
	 * Reads the adapter from the list view rather than the field, and skips the redraw if none is
	 * set.
	 */
	Handler zonesUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ZONE_STATE) {
				if (lv_zones.getAdapter() != null){
					ComfortListArrayAdapter<Zone> adapter = (ComfortListArrayAdapter<Zone> )lv_zones.getAdapter(); 
					adapter.notifyDataSetChanged();
				}
			}

			super.handleMessage(msg);
		}
	};

	
	/**
	 * Names other than the three listed are dropped; p1 and p2 are wrapped but not read by the
	 * handler.
	 */
	public void passMessage(String msg, String p1, String p2) {
		Message M = new Message();
		M.obj = new StringPair(p1, p2);
		if (msg.equals("ZONE_STATE")) {
			Logger.debug("Debug zone state", "zone state message triggered");
			M.what = ZONE_STATE;
			zonesUpdateHandler.sendMessage(M);
		} else if (msg.equals("ZONE_BYPASS")) {
			M.what = ZONE_STATE;
			zonesUpdateHandler.sendMessage(M);
		} else if (msg.equals("ZONE_TROUBLE")){
			M.what = ZONE_STATE;
			zonesUpdateHandler.sendMessage(M);
		}
	}
}
