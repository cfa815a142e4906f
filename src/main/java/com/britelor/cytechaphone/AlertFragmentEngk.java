/*
 * Shows the alarm list held by the communications controller and offers a confirmed logout.
 * onCreateView inflates the layout and binds a ComfortListAlarmArrayAdapter to the controller's
 * am_alarmStuff list. Between onStart and onStop the fragment is registered with the controller,
 * so passMessage calls can arrive. passMessage posts to alertsUpdateHandler, which repaints the
 * list on the handler's thread. Logout unregisters the fragment, calls the controller's logout,
 * opens LoginEngk and finishes the host activity.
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
import com.britelor.util.Logger;

import java.util.ArrayList;

public class AlertFragmentEngk extends Fragment implements MessageThumper{
	View fragmentView;
	private ArrayList<StringPair> alerts = null;
	private ListView lv_alerts;
	
	private ComfortListAlarmArrayAdapter alertListAdapter = null;
	
	boolean quitting = false;
	
	// Refreshes the alert list on the UI thread.
	Handler alertsUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only AA_NEW_MESSAGE is acted on; any other what code just reaches the base handler.
            if(msg.what == AA_NEW_MESSAGE)  {	// Refresh the alert list

        		// Uses the fragment's own findViewById, so this needs fragmentView from
        		// onCreateView; the list is repainted from the shared list without being reloaded.
        		ListView alertsListView = (ListView) findViewById(R.id.lv_alerts);
				ComfortListAlarmArrayAdapter alertsListAdapter = (ComfortListAlarmArrayAdapter) alertsListView.getAdapter();
				alertsListAdapter.notifyDataSetChanged();
        	}
            
            super.handleMessage(msg);
		
        }
};

	/**
	 * The what code that passMessage sets and the handler checks.
	 */
	public static final int AA_NEW_MESSAGE = 4;

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	Bundle savedInstanceState) 
    {
    	fragmentView = inflater.inflate(R.layout.activity_alert_fragment_engk, container, false);
    	

    	// The helper at findViewById searches fragmentView, so these lookups must come after the
    	// inflate above.
    	Button btLogout = (Button) findViewById(R.id.bt_logout);
		
		btLogout.setOnClickListener(new View.OnClickListener() {

		
			public void onClick(View arg0) {
				
				logOutIfTheyReallyWantTo();
			}
		});

		// Connect our list of alarms to the listview
		lv_alerts = (ListView) findViewById(R.id.lv_alerts);
		// The adapter reads the controller's own list, so entries added there appear once
		// notifyDataSetChanged runs in the handler.
		alertListAdapter = new ComfortListAlarmArrayAdapter(getActivity(), getComms().am_alarmStuff);  
		lv_alerts.setAdapter(alertListAdapter);
		
    	return fragmentView;
    }    
    
    
	@Override
	public void onResume() {
		// Sent on every resume, including the first one after creation.
		getComms().sendCommand("I?01");
	    super.onResume();
	  }
    
    /**
     * Searches only the inflated fragment layout; before onCreateView sets fragmentView there is
     * nothing to search.
     */
    private View findViewById(int resource) {
    	return fragmentView.findViewById(resource);
    }

	// The communications controller held by the application
	CommunicationsController getComms() {
		ComfortApp main = (ComfortApp) getActivity().getApplicationContext();
		return main.Comms;	
	}


	/**
	 * Asks the user to confirm before logging out and returning to the login screen.
	 */
	void logOutIfTheyReallyWantTo() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("Log out your COMFORT?");
		builder.setMessage("Do you want to log out?");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {

	        ((ComfortApp) getActivity().getApplicationContext()).soundClick();
				quitting = true;

				// Unregistering first stops the controller from sending passMessage calls to this
				// fragment while logout and the switch to the login screen happen.
				getComms().removeActivity(AlertFragmentEngk.this);
				getComms().logout(true);

				// Return to the Login view            		
				Intent intent = new Intent(getActivity(), LoginEngk.class);
				startActivity(intent);
				// Finishing the host activity takes it off the back stack, so Back from the login
				// screen does not return here.
				getActivity().finish();

			}
			
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {

	       ((ComfortApp) getActivity().getApplicationContext()).soundClick();
	    }
		});

		    AlertDialog dialog = builder.create();
		    // With both flags off, the dialog closes only through OK or Cancel.
		    dialog.setCancelable(false);
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.show();
	}
	
	// A call from another activity to bring this up to date with any changes that
	// happened while the activity was suspended
	@Override
	public void passMessage(String msg, String p1, String p2) {
		Message M = new Message();
		M.obj = new StringPair(p1,p2);
		// Only "NEW_ALARM" is forwarded; other kinds, such as "ALERT", are dropped here.
		if (msg.equals("NEW_ALARM")) {
			M.what = AA_NEW_MESSAGE;
			alertsUpdateHandler.sendMessage(M);
		}
		
		  
	}
	
	@Override
	public void onPause() {
		Logger.verbose("Activity_lifecycle", "Alert fragment pausing");
		// Uses the same state codes as AlarmActivity: 0 on start, 2 on pause, 4 on stop. This
		// fragment never reports 1 on resume.
		getComms().setAlarmActivityState(2);
		super.onPause();
	}

	@Override
	public void onStart() {
		Logger.verbose("Activity_lifecycle", "Alert fragment starting");

		getComms().addActivity(this);
		getComms().setAlarmActivityState(0);
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.verbose("Activity_lifecycle", "Dashboard fragment stopping");

		getComms().setAlarmActivityState(4);
		getComms().removeActivity(this);

		super.onStop();
	}
}
