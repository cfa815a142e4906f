/*
 * Shows the help page bundled in the app's assets in a web view and keeps the screen registered
 * with the communications controller while it is started. Only ALERT messages are handled:
 * passMessage posts them to a main-thread handler, and AlertBox acts only on a LOGOUT caption,
 * showing a dialog whose OK ends the screen with result 69.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.britelor.cytechaphone.data.StringPair;
import com.britelor.util.Logger;

public class InfoActivity extends Activity implements MessageThumper {
	/**
	 * Code for the handler's only message kind; private to this handler.
	 */
	private static final int ALERT_BOX = 0;
	
	WebView webInfo;
	
	Handler infoUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StringPair sp = (StringPair)msg.obj;
			String s_p1 = sp.getP1();
			String s_p2 = sp.getP2();
			if (msg.what == ALERT_BOX) {
				Logger.verbose("Info","ALERT " + s_p1 + " " + s_p2);
				AlertBox(sp);
			}
		
			super.handleMessage(msg); 
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info);
		
		webInfo = (WebView)findViewById(R.id.info_cytech_web);
		
		webInfo.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webInfo.loadUrl("file:///android_asset/helpdoc.htm");

		getComms().addActivity(this);
	}
	
	CommunicationsController getComms() {
		ComfortApp main = (ComfortApp) getApplicationContext();
		return main.Comms;
	}
	
	void setActivityState(int state) {
		getComms().setInfoState(state);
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
		// Registration happens in onCreate and again in each onStart, and onStop removes it.
		getComms().addActivity(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		setActivityState(4);
		getComms().removeActivity(this);
		super.onStop();
	}	

	private void AlertBox(StringPair sp) {
		String s_p1 = sp.getP1();
		String s_p2 = sp.getP2();
		// Alerts with any other caption are dropped without a dialog.
		if (s_p1.equals("LOGOUT")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(s_p1);
			alert.setMessage(s_p2);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((ComfortApp)getApplicationContext()).soundClick();
					setResult(69);
					finish();				
				}
			});
			// If the dialog cannot be shown, the screen still ends with 69, as if OK had been
			// pressed.
			try {
				alert.show();
			} catch (Exception e) {
				setResult(69);
				finish();
			}
		}
	}



	@Override
	public void passMessage(String msg, String p1, String p2) {
		Message M = new Message();

		M.obj = new StringPair(p1, p2);
		
		// Online and CONNECTION_CLOSED messages are not acted on here.
		if (msg.equals("ALERT")) {
			M.what = ALERT_BOX;
			infoUpdateHandler.sendMessage(M);
			}
	}


}
