/*
 * Lists the panel's zones in a ListView built in code, using the zone list the controller returns
 * through a ComfortListArrayAdapter. The activity registers with the controller in onCreate and
 * unregisters in onDestroy. passMessage posts zone state, bypass and alert messages to
 * zoneUpdateHandler. A zone message only makes the adapter redraw from its list, and an ALERT with
 * title "LOGOUT" shows a dialog that finishes the activity.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.britelor.cytechaphone.data.StringPair;
import com.britelor.cytechaphone.data.Zone;
import com.britelor.util.Logger;

import java.util.ArrayList;

public class ZoneActivity extends Activity implements MessageThumper {
	/**
	 * Message.what codes; passMessage never sets ZONE_BYPASS, because bypass messages are posted
	 * as ZONE_STATE.
	 */
	final int ZONE_STATE = 1;
	final int ZONE_BYPASS = 2;
	final int ALERT_BOX = 3;

	private ArrayList<Zone> zones = null;
	private ComfortListArrayAdapter<Zone> listAdapter = null;

	CommunicationsController getComms() {
		ComfortApp main = (ComfortApp) getApplicationContext();
		return main.Comms;

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Registration happens before listAdapter is assigned, which is why the handler checks it
		// for null.
		getComms().addActivity(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// No layout resource is used; the ListView is the whole content view.
		ListView lview = new ListView(this);
		zones = getComms().getZones();
		listAdapter = new ComfortListArrayAdapter<Zone>(this, zones);
		lview.setAdapter(listAdapter);

		setContentView(lview);
	}

	/**
	 * Only a "LOGOUT" title shows a dialog. OK, or an exception from show, ends the activity with
	 * result code 69.
	 */
	private void AlertBox(StringPair sp) {
		String zs_p1 = sp.getP1();
		String zs_p2 = sp.getP2();
		if (zs_p1.equals("LOGOUT")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(zs_p1);
			alert.setMessage(zs_p2);
			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							((ComfortApp) getApplicationContext()).soundClick();
							setResult(69);
							finish();
						}
					});
			try{
				alert.show();
			} catch(Exception e){
				setResult(69);
				finish();
			}
		}
	}

	@Override
	protected void onRestart() {
		Logger.verbose("ZoneActivity", "Restart");
		super.onRestart();
	}

	/**
	 * Reports 0 start, 1 resume, 2 pause, 4 stop through setZoneActivityState.
	 */
	void setActivityState(int state) {
		getComms().setZoneActivityState(state);
	}

	@Override
	protected void onPause() {
		Logger.verbose("ZoneActivity", "pausing");
		setActivityState(2);
		super.onPause();

	}

	@Override
	protected void onResume() {
		Logger.verbose("ZoneActivity", "resuming");
		setActivityState(1);
		super.onResume();
	}

	@Override
	protected void onStart() {
		Logger.verbose("ZoneActivity", "starting");
		setActivityState(0);
		super.onStart();
	}

	@Override
	protected void onStop() {
		setActivityState(4);
		Logger.verbose("ZoneActivity", "stopping");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getComms().removeActivity(this);
		super.onDestroy();
	}

	public void passMessage(String msg, String p1, String p2) {
		Message M = new Message();
		M.obj = new StringPair(p1, p2);
		Logger.verbose("ZoneActivity", msg + " " + p1 + " " + p2);
		if (msg.equals("ZONE_STATE")) {
			M.what = ZONE_STATE;
			zoneUpdateHandler.sendMessage(M);
		} else if (msg.equals("ZONE_BYPASS")) {
			// Bypass changes take the same path as state changes: one redraw of the list.
			M.what = ZONE_STATE;
			zoneUpdateHandler.sendMessage(M);
		} else if (msg.equals("ALERT")) {
			M.what = ALERT_BOX;
			zoneUpdateHandler.sendMessage(M);
		}
	}

	/**
	 * The redraw only shows whatever the adapter's list holds now; this handler changes no data
	 * itself.
	 */
	Handler zoneUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			StringPair sp = (StringPair) msg.obj;

			if (msg.what == ZONE_STATE) {
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else if (msg.what == ALERT_BOX) {
				AlertBox(sp);
			}
			super.handleMessage(msg);
		}
	};
}
