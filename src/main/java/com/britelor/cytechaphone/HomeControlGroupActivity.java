/*
 * Lists the home-control groups held by the communications controller. Tapping a group opens the
 * appliance screen, passing it the group's position and this class's name. When the intent comes
 * from the appliance screen, its group position is used to highlight that row again. Controller
 * events arrive through passMessage and are posted to a handler on the main thread. Alerts show at
 * once while the screen is started, or are held until the next resume. On stop it may open the
 * configuration screen, and a result of 69 from a child makes it pass 69 on and finish.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britelor.cytechaphone.data.ComfortArrayList;
import com.britelor.cytechaphone.data.HomeControlGroup;
import com.britelor.cytechaphone.data.StringPair;
import com.britelor.util.Logger;

public class HomeControlGroupActivity extends Activity implements MessageThumper {
	/**
	 * Handler code for a caption/text alert; it only has to differ from CONNECTION_CLOSED within
	 * this class.
	 */
	private final int ALERT_BOX = 2;
	public static final int CONNECTION_CLOSED = -100;
	
	private ComfortListArrayAdapter comfortListAdapter;
	private ComfortArrayList<HomeControlGroup> homeControlGroups;

	
	private HomeControlGroup selectedHCGroup = null;
	
	/**
	 * Latest alert received while stopped; a newer one replaces it.
	 */
	StringPair alertMsg;
	boolean i_have_an_alert = false;
	/**
	 * True between onStart and onStop; decides between showing an alert now and storing it.
	 */
	boolean i_am_active = false;
	/**
	 * Set while a dialog is open, so further alerts are dropped rather than stacked.
	 */
	volatile boolean in_alert = false;
	
	Handler homeControlUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CONNECTION_CLOSED) {
				// A lost connection is always shown as a LOGOUT alert, whose OK finishes this
				// activity.
				StringPair stuff = new StringPair("LOGOUT", "Connection was lost. Please log in again.");
				if (i_am_active) {
					AlertBox(stuff);
				} else {
					i_have_an_alert = true;
					alertMsg = stuff;
				}
			} else if (msg.what == ALERT_BOX) {
				if (i_am_active) {
					AlertBox((StringPair)msg.obj);
				} else {
					i_have_an_alert = true;
					alertMsg = (StringPair)msg.obj;
				}
			}
			super.handleMessage(msg); 
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getComms().addActivity(this);

		setContentView(R.layout.home_control_group);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final ListView lv_1 = (ListView) findViewById(R.id.hc_list_1);
		
		homeControlGroups = getComms().getHomeControlGroups();
		// Logs how many groups the controller currently holds.
		Logger.verbose("Home Control Groups", "" + homeControlGroups.size());

		comfortListAdapter = new ComfortListArrayAdapter<HomeControlGroup>(this, homeControlGroups);
		lv_1.setAdapter(comfortListAdapter);

		// -1 means no row is highlighted.
		int position = -1;
		try {
			Intent intent = getIntent();
			if (intent != null) {
				// Only a launch from the appliance screen restores the selection; other sources
				// leave position at -1. The class name is compared ignoring case.
				if(HomeControlApplianceActivity.class.getName().equalsIgnoreCase(intent.getStringExtra("intent_source"))){
					position = intent.getIntExtra("group_position", -1);
				}
			}
			if(position >= 0){
				((ComfortListArrayAdapter)lv_1.getAdapter()).setSelectedIndex(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				// Sends M? to the controller before the next screen opens.
				getComms().sendCommand("M?");

				((ComfortApp)getApplicationContext()).soundClick();
				
				((ComfortListArrayAdapter)lv_1.getAdapter()).setSelectedIndex(position);
				
				Intent myIntent = new Intent(v.getContext(), HomeControlApplianceActivity.class);
				
				// The appliance screen receives this class name as its source and the tapped group
				// position; for example, tapping the second group passes 1.
				myIntent.putExtra("intent_source", HomeControlGroupActivity.class.getName());
				myIntent.putExtra("group_position", position);

				// Request code 0; onActivityResult checks only the result code.
				startActivityForResult(myIntent, 0);
			}
		});

	}

	CommunicationsController getComms() {
		ComfortApp main = (ComfortApp) getApplicationContext();
		return main.Comms;
	}

	@Override
	protected void onDestroy() {
		getComms().removeActivity(this);
		super.onDestroy();
	}
	
	void setActivityState(int state) {
		getComms().setHomeControlGroupState(state);
	}

	@Override
	protected void onPause() {
		// State codes passed to the controller: 0 on start, 1 on resume, 2 on pause, 4 on stop.
		setActivityState(2);
		super.onPause();
	}

	@Override
	protected void onResume() {
		setActivityState(1);
		// A deferred alert is shown once; the flag is cleared first.
		if (i_have_an_alert) {
			i_have_an_alert = false;
			AlertBox(alertMsg);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		this.i_am_active = true;
		setActivityState(0);
		super.onStart();
	}

	@Override
	protected void onStop() {
		this.i_am_active = false;
		setActivityState(4);
		
		// When the controller asks for configuration, the main activity is started for a result as
		// this one stops.
		if (getComms().shouldWeGoToConfig()) {
			Logger.verbose("Dashboard", "switching to ComfortActivity");
			Intent intent = new Intent(this, CytechAPhoneActivity.class);
			startActivityForResult(intent, 0);
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child's 69 is copied to this activity's result, so its own parent can finish too.
		if (resultCode == 69) {
			setResult(69);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		Logger.verbose("HomeControlGroupActivity", "Restart");
		super.onRestart();
	}
	
	void AlertBox(StringPair msg) {
		String ab_caption = msg.getP1();
		String ab_message = msg.getP2();
		
		if (!in_alert) {
			in_alert = true;
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(ab_caption);
			alert.setMessage(ab_message);

			// A LOGOUT caption closes the screen on OK; other captions just dismiss the dialog.
			if (ab_caption.equals("LOGOUT")) {
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((ComfortApp)getApplicationContext()).soundClick();
						// Closes this screen with result code 42.
						setResult(42);
						finish();			
						in_alert = false;
					}
				});
			} else {
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((ComfortApp)getApplicationContext()).soundClick();
						in_alert = false;
					}
				});
			}
			// Only OK closes the box, so in_alert is always cleared.
			alert.setCancelable(false);
			alert.show();
		}
	}

	@Override
	public void passMessage(String msg, String p1, String p2) {
		Message M = new Message();

		M.obj = new StringPair(p1, p2);

		// Online counts only when p1 is FALSE. CONNECTION_CLOSED is matched ignoring case, while
		// ALERT must match exactly.
		if (msg.equals("Online")) {
			if (p1.equals("FALSE")) {
				Logger.verbose("HomeControlGroup", "Offline");
				M.what = CONNECTION_CLOSED;
				homeControlUpdateHandler.sendMessage(M);
			}
		} else if (msg.equalsIgnoreCase("CONNECTION_CLOSED")) {
			Logger.verbose("HomeControlGroup", "Connection Closed");
			M.what = CONNECTION_CLOSED;
			homeControlUpdateHandler.sendMessage(M);
		} else if (msg.equals("ALERT")) {
			M.what = ALERT_BOX;
			homeControlUpdateHandler.sendMessage(M);
		}
	}
	
}
