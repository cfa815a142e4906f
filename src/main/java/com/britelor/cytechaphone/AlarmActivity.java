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
import com.britelor.util.Logger;

// An activity tracks alarms (one line = one alarm)
public class AlarmActivity extends Activity implements MessageThumper {

	private ComfortListAlarmArrayAdapter alarmListAdapter;

	/**
	 * Message codes for alarmUpdateHandler; passMessage maps "NEW_ALARM" and "ALERT" onto these
	 * two values.
	 */
	private final int AA_NEW_MESSAGE = 1;
	private final int ALERT_BOX = 2;

	CommunicationsController getComms() {
		ComfortApp main = (ComfortApp) getApplicationContext();
		return main.Comms;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.alarms);
        ListView lv = (ListView) findViewById(R.id.alarm_list);

        // The adapter shares the controller's am_alarmStuff list, so changes made there show up
        // once notifyDataSetChanged runs.
        alarmListAdapter = new ComfortListAlarmArrayAdapter(this, getComms().am_alarmStuff);
        lv.setAdapter(alarmListAdapter);

        // Registered here and again in onStart, and removed in onStop, so a stopped activity gets
        // no passMessage calls.
        getComms().addActivity(this);
      
	}


	// Refreshes the alarm list and shows alert boxes on the UI thread.
	Handler alarmUpdateHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

        	
            // Every message must carry a StringPair in obj; passMessage always sets one, and a
            // message without it would throw here.
            StringPair sp = (StringPair)msg.obj;
            
        	String p1 = sp.getP1();
        	String p2 = sp.getP2();
        	
        	// Codes other than AA_NEW_MESSAGE and ALERT_BOX are passed on to the base handler
        	// unchanged.
        	if(msg.what == AA_NEW_MESSAGE)  {	// Refresh the alarm list
				ListView lv = (ListView) findViewById(R.id.alarm_list);
				ComfortListAlarmArrayAdapter areaListAdapter = (ComfortListAlarmArrayAdapter) lv.getAdapter();
				areaListAdapter.notifyDataSetChanged();
        	} else
				if(msg.what == ALERT_BOX)  {	
					Logger.verbose("ALARM", "ALERT " + p1 + " " + p2);
					AlertBox(sp);

				}
				
			

			super.handleMessage(msg);

        }

	};
	
	private void AlertBox(StringPair sp)
	{
		String p1 = sp.getP1();
    	String p2 = sp.getP2();
    	
    	// Only a "LOGOUT" alert shows a dialog; any other alert text is dropped after being
    	// logged.
    	if(p1.equals("LOGOUT"))
    	{
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		 
    		alert.setTitle(p1);
    		alert.setMessage(p2);
    		 
    		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
			  ((ComfortApp) getApplicationContext()).soundClick(); 
			  // Result 69 is what is sent back to the caller both when OK is pressed and when the
			  // dialog cannot be shown.
			  setResult(69);
   		      finish();
    		   }
    		});
    		
    		// If the dialog can't be shown, for instance while the activity is closing, the
    		// activity closes with the same result as pressing OK.
    		try {
    		alert.show();
    		} catch (Exception e) {
    			setResult(69);
 		        finish();
			}
    		
    	}
		
	}
	
	// Activity has become active again
	@Override
	protected void onRestart() {
		Logger.verbose("AlarmActivity", "Restart");

		super.onRestart();

	}


	// A call from another activity to bring this up to date with any changes that
	// happened while the activity was suspended
	@Override
	public void passMessage(String msg, String p1, String p2) {
		// passMessage may be called off the UI thread, so list and dialog work is posted to
		// alarmUpdateHandler rather than done here.
		Message M = new Message();
		M.obj = new StringPair(p1,p2);
		// Any other message name is ignored and the Message built above is discarded.
		if (msg.equals("NEW_ALARM")) {
			M.what = AA_NEW_MESSAGE;
			alarmUpdateHandler.sendMessage(M);
		}
		else
			if (msg.equals("ALERT")) {
				M.what = ALERT_BOX;
				alarmUpdateHandler.sendMessage(M);
			}
		
	}
	
	void setActivityState(int state) {
		getComms().setAlarmActivityState(state);
	}

	// Activity has been suspended
	@Override
	protected void onPause() {
		// State codes passed to the controller: 0 start, 1 resume, 2 pause, 4 stop.
		setActivityState(2);
		Logger.verbose("AlarmActivity", "Pause");
		super.onPause();
	}

	// Activity resuming
	@Override
	protected void onResume() {
		setActivityState(1);
		Logger.verbose("AlarmActivity", "Resume");
		super.onResume();
	}

	// Activity starting
	@Override
	protected void onStart() {
		setActivityState(0);
		Logger.verbose("AlarmActivity", "Start");
		getComms().addActivity(this);
		super.onStart();
	}

	// Activity stopped
	@Override
	protected void onStop() {
		setActivityState(4);
		Logger.verbose("AlarmActivity", "Stop");
		getComms().removeActivity(this);
		
		super.onStop();
	}

}
