/*
 * Shows the alarm panel's trouble status in eight labels, each filled from a matching ta_ text
 * field on the shared CommunicationsController. The activity registers with that controller so it
 * can receive passMessage calls. passMessage turns a message name into a what code and posts it to
 * troubleUpdateHandler, which was created with the activity on its thread. The handler then
 * repaints labels from the controller's current text or shows a logout dialog. Lifecycle callbacks
 * report numeric states to the controller.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.britelor.cytechaphone.data.StringPair;
import com.britelor.util.Logger;

public class TroubleActivity extends Activity implements MessageThumper {
	private TextView acFailureDetailLabel;
	private TextView commsDetailLabel;
	private TextView batteryDetailLabel;
	private TextView phoneDetailLabel;
	private TextView gsmDetailLabel;
	private TextView zoneTamperDetailLabel;
	private TextView zoneTroubleDetailLabel;
	private TextView lastAlarmDetailLabel;
	
	
	/**
	 * Values for Message.what, set by passMessage from the matching message names and tested by
	 * troubleUpdateHandler.
	 */
	final int ZONE_TROUBLE 	 = 1;
	final int LAST_ALARM 	 = 2;
	final int SET_TROUBLE 	 = 3;
	final int CLEAR_TROUBLE	 = 4;
	final int ALERT_BOX = 5;
	
	/**
	 * Casts the application context to ComfortApp, so this throws ClassCastException if the app's
	 * Application class is anything else.
	 */
	CommunicationsController getComms() {
		ComfortApp main = (ComfortApp) getApplicationContext();
		return main.Comms;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.trouble);
		// Registration lets the controller deliver passMessage calls; onDestroy undoes it.
		getComms().addActivity(this);
		
		commsDetailLabel = (TextView) findViewById(R.id.tp_comms_failure);
		Logger.info("Comms Failure : ", "[" +  commsDetailLabel.getText() + "]");
		batteryDetailLabel = (TextView) findViewById(R.id.tp_low_battery);
		acFailureDetailLabel = (TextView) findViewById(R.id.tp_ac_failure);
		phoneDetailLabel = (TextView) findViewById(R.id.tp_phone);
		gsmDetailLabel = (TextView) findViewById(R.id.tp_gsm);
		zoneTamperDetailLabel = (TextView) findViewById(R.id.tp_zone_tamper);
		zoneTroubleDetailLabel = (TextView) findViewById(R.id.tp_zone_trouble);
		lastAlarmDetailLabel = (TextView) findViewById(R.id.tp_last_alarm);
		
		// Label setup must come first, since these calls write into the fields just found.
		// showTroubleStuff also repaints the two labels the first two calls set, so every label
		// ends up matching the controller.
		zoneTrouble();
		showAlarm();
		showTroubleStuff();
	}
	
	/**
	 * Only the exact, case-sensitive text "Clear" is drawn black; any other text is logged and
	 * drawn red. msg must not be null, or equals throws NullPointerException.
	 */
	private void showStuff(TextView label, String msg){
		if (msg.equals("Clear")){
			label.setTextColor(getResources().getColor(R.color.black));
		} else {
			Logger.info("trouble", msg);
			label.setTextColor(getResources().getColor(R.color.red));
		}
		label.setText(msg);
	}
	
	/**
	 * Repaints all eight labels from the controller's stored strings, so the screen matches
	 * whatever the controller last recorded.
	 */
	private void showTroubleStuff(){
		CommunicationsController main = getComms();
		showStuff(commsDetailLabel, main.ta_CommsDetailLabelText);
		showStuff(batteryDetailLabel, main.ta_BatteryDetailLabelText);
		showStuff(phoneDetailLabel, main.ta_PhoneDetailLabelText);
		showStuff(gsmDetailLabel, main.ta_GSMDetailLabelText);
		showStuff(acFailureDetailLabel, main.ta_ACFailureDetailLabelText);
		showStuff(zoneTroubleDetailLabel, main.ta_ZoneTroubleDetailLabelText);
		showStuff(zoneTamperDetailLabel, main.ta_ZoneTamperDetailLabelText);
		showStuff(lastAlarmDetailLabel, main.ta_LastAlarmDetailLabelText);
	}
	
	/**
	 * Sets the controller's strings as well as the labels, so a later showTroubleStuff or
	 * SET_TROUBLE repaint still shows every label as "Clear".
	 */
	void clearTroubleStuff(){
		CommunicationsController main = getComms();
		main.ta_CommsDetailLabelText 		= "Clear"; 
		showStuff(commsDetailLabel, "Clear"); 
		main.ta_BatteryDetailLabelText 		= "Clear";
		showStuff(batteryDetailLabel, "Clear"); 
		main.ta_PhoneDetailLabelText 		= "Clear";
		showStuff(phoneDetailLabel, "Clear"); 
		main.ta_GSMDetailLabelText 			= "Clear";
		showStuff(gsmDetailLabel, "Clear"); 
		main.ta_ACFailureDetailLabelText 	= "Clear";
		showStuff(acFailureDetailLabel, "Clear");
		main.ta_ZoneTroubleDetailLabelText 	= "Clear";
		showStuff(zoneTroubleDetailLabel, "Clear"); 
		main.ta_ZoneTamperDetailLabelText 	= "Clear";
		showStuff(zoneTamperDetailLabel, "Clear"); 
		main.ta_LastAlarmDetailLabelText 	= "Clear";
		showStuff(lastAlarmDetailLabel, "Clear");
	}
	
	/**
	 * Repaints only the zone trouble label, for ZONE_TROUBLE messages.
	 */
	void zoneTrouble() {		
		CommunicationsController main = getComms();
		showStuff(zoneTroubleDetailLabel, main.ta_ZoneTroubleDetailLabelText);
	}
	
	void showAlarm(){		
		CommunicationsController main = getComms();
		showStuff(lastAlarmDetailLabel, main.ta_LastAlarmDetailLabelText);
	}
	/**
	 * Acts only when p1 is exactly "LOGOUT"; every other alert is ignored. Pressing OK, or a
	 * failure in show, ends the activity with result code 69.
	 */
	private void AlertBox (StringPair sp){
		  String ts_p1 = sp.getP1();
		  String ts_p2 = sp.getP2();
		  if (ts_p1.equals("LOGOUT")){
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(ts_p1);
				alert.setMessage(ts_p2);
				
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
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
	
	/**
	 * Every message must carry a StringPair in obj, or the cast throws. SET_TROUBLE and
	 * CLEAR_TROUBLE both just repaint from the controller's strings; neither resets them here.
	 * Unknown what codes pass straight to super.
	 */
	Handler troubleUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {

			StringPair sp = (StringPair) msg.obj;
			String ts_p1 = sp.getP1();
			String ts_p2 = sp.getP2();

			if (msg.what == ZONE_TROUBLE) {
				zoneTrouble();
			} else if (msg.what == LAST_ALARM) {
				showAlarm();
			} else if (msg.what == SET_TROUBLE) {
				showTroubleStuff();
			} else if (msg.what == CLEAR_TROUBLE) {
				showTroubleStuff();
			} else if (msg.what == ALERT_BOX) {
				Logger.verbose("Trouble", "ALERT " + ts_p1 + " " + ts_p2);
				AlertBox(sp);
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * A new Message is built for each call. Names other than the five listed are dropped without
	 * posting.
	 */
	public void passMessage(String msg, String p1, String p2){
		Message M = new Message();
		M.obj     = new StringPair(p1,p2);
		if (msg.equals("ZONE_TROUBLE")){
			M.what = ZONE_TROUBLE;
			troubleUpdateHandler.sendMessage(M);
		} else if(msg.equals("LAST_ALARM")){
			M.what = LAST_ALARM;
			troubleUpdateHandler.sendMessage(M);
		} else if(msg.equals("SET_TROUBLE")){
			M.what = SET_TROUBLE;
			troubleUpdateHandler.sendMessage(M);
		} else if(msg.equals("CLEAR_TROUBLE")){
			M.what = CLEAR_TROUBLE;
			troubleUpdateHandler.sendMessage(M);
		} else if(msg.equals("ALERT")){
			M.what = ALERT_BOX;
			troubleUpdateHandler.sendMessage(M);
		}
	}
	
	/**
	 * Numbers used by the callbacks below: 0 start, 1 resume, 2 pause, 4 stop. The state is sent
	 * before the matching super call.
	 */
	void setActivityState(int state) {
		getComms().setTroubleState(state);
	}
	
	@Override
	protected void onPause() {
		setActivityState(2);
		super.onPause();

	}

	@Override
	protected void onResume() {
		setActivityState(1);
		super.onResume();
	}

	@Override
	protected void onStart() {
		setActivityState(0);
		super.onStart();
	}

	@Override
	protected void onStop() {
		setActivityState(4);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the controller stops calling passMessage on a
		// destroyed activity.
		getComms().removeActivity(this);
		super.onDestroy();
	}
}
