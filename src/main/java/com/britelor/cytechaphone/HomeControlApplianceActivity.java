/*
 * Lists the appliances of the home-control group whose position arrives in the "group_position"
 * extra. Tapping a row requests fresh states with "M?" and opens HomeControlCommandActivity,
 * passing the group and appliance positions. When this activity is started from that screen, its
 * "app_position" extra preselects the row. passMessage turns controller events into handler
 * messages: state changes redraw the list, while connection loss and alerts show a dialog, or
 * store it for the next resume if the activity is stopped. Result code 69 makes the activity
 * finish and pass 69 on to its own caller.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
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
import com.britelor.cytechaphone.data.HomeControlAppliance;
import com.britelor.cytechaphone.data.HomeControlGroup;
import com.britelor.cytechaphone.data.StringPair;
import com.britelor.util.Logger;

public class HomeControlApplianceActivity extends Activity implements MessageThumper
{
	/**
	 * Codes that passMessage puts in Message.what for homeControlUpdateHandler.
	 */
	private final int HC_STATE = 1;
	private final int ALERT_BOX = 2;
	
	public static final int CONNECTION_CLOSED = -100;
	
	private ComfortListArrayAdapter comfortListAdapter;
	
	private ComfortArrayList<HomeControlAppliance> homeControlAppliances;
	private ComfortArrayList<HomeControlGroup> homeControlGroups;
	
	private HomeControlGroup selectedHCGroup = null;
	
	/**
	 * Stays -1 when the extra is missing, in which case homeControlAppliances stays null when
	 * handed to the adapter.
	 */
	int group_position = -1;
	
	/**
	 * Holds at most one pending alert, in alertMsg; a second alert while stopped replaces the
	 * first.
	 */
	boolean i_have_an_alert = false;
	boolean i_am_active = false;
	/**
	 * Set while a dialog is showing, and AlertBox drops any alert that arrives during that time
	 * instead of queueing it.
	 */
	volatile boolean  in_alert = false;
	
	
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.home_control_appliance);
    
    // Registered here and removed only in onDestroy, so events keep arriving while the activity is
    // stopped; that is why alerts can be stored for later.
    getComms().addActivity(this);
    
    homeControlGroups = getComms().getHomeControlGroups();
    
    final ListView lv_2 = (ListView) findViewById(R.id.hc_list_2);
    
    int app_position = -1;
    
	 // Any exception while reading the extras or the group is printed and leaves
	 // homeControlAppliances unset.
	 try 
	 {
		 Intent intent = getIntent(); 	
		 if (intent != null)
			 group_position = intent.getIntExtra("group_position", -1);
				
		 if (intent != null && HomeControlCommandActivity.class.getName().equalsIgnoreCase(intent.getStringExtra("intent_source")))
			 app_position = intent.getIntExtra("app_position", -1);
		 
		if (group_position >= 0)
		{			
			selectedHCGroup = homeControlGroups.get(group_position);			
						
			homeControlAppliances = selectedHCGroup.getHomeControlAppliances();			
		}
	} 
	 catch (Exception e) 
	{
		e.printStackTrace();
	}   
    
    comfortListAdapter =
        new ComfortListArrayAdapter<HomeControlAppliance>(this, homeControlAppliances);
    
    lv_2.setAdapter(comfortListAdapter);
    lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(final AdapterView<?> parent, final View v, final int _app_position,
          final long id) {
        
    	// get the latest state of the appliances
        getComms().sendCommand("M?");
        
        ((ComfortApp) getApplicationContext()).soundClick();
        
        // remember the selection so it can be re-selected on return
        
        ((ComfortListArrayAdapter)lv_2.getAdapter()).setSelectedIndex(_app_position);
        
        // The source extra tells the next screen where it came from, and the two positions let it
        // find the same appliance.
        final Intent intent = new Intent(v.getContext(), HomeControlCommandActivity.class);
        intent.putExtra("intent_source", HomeControlApplianceActivity.class.getName());
        intent.putExtra("group_position", group_position);
        intent.putExtra("app_position", _app_position);
		startActivityForResult(intent, 0);
      }
    });
    
    // Restores the highlight for the appliance chosen on HomeControlCommandActivity.
    if (app_position > -1)
  	  ((ComfortListArrayAdapter)lv_2.getAdapter()).setSelectedIndex(app_position);
    
  }
  
  CommunicationsController getComms()
  {
    final ComfortApp main = (ComfortApp)getApplicationContext();
    return main.Comms;
  }

  void setActivityState(final int state)
  {
    getComms().setHomeControlAppState(state);
  }

  
  @Override
  protected void onPause(){
    setActivityState(2);
    super.onPause();
  }
  
  @Override
  protected void onResume(){
    setActivityState(1);
    // The flag is cleared before showing, so a stored alert is shown only once.
    if (i_have_an_alert) {
    	i_have_an_alert = false;
    	AlertBox(alertMsg);
    }
    super.onResume();
  }
  
  @Override
  protected void onStart() {
	i_am_active = true;
    setActivityState(0);
    super.onStart();
  }

  @Override
  protected void onStop(){
	// Cleared here so the handler stores alerts instead of showing a dialog on a stopped activity.
	i_am_active = false;
    setActivityState(4);

    // The controller can ask for the configuration screen whenever this activity stops.
    if (getComms().shouldWeGoToConfig())
    {
      Logger.verbose("Dashboard", "switching to ComfortActivity");

      Intent intent = new Intent(this, CytechAPhoneActivity.class);
      startActivityForResult(intent, 0);
    }

    super.onStop();
  }
  
  @Override
  protected void onRestart(){
    Logger.verbose("HomeControlApplianceActivity", "Restart");
    super.onRestart();
  }
  
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // 69 passes up the stack, so every activity reached this way finishes in turn after a logout.
    if (resultCode == 69) {
      setResult(69);
      finish();
    } else {
      // Any other return refreshes appliance states.
      getComms().sendCommand("M?");
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  protected void onDestroy() {
    getComms().removeActivity(this);
    super.onDestroy();
  }

  Handler homeControlUpdateHandler = new Handler()
  {
	    @Override
	    public void handleMessage(final Message msg)
	    {	      
	      // For CONNECTION_CLOSED the pair is replaced with a fixed "LOGOUT" caption, which makes
	      // the dialog's OK finish the activity.
	      StringPair sp = (StringPair)msg.obj;
	      if (msg.what == HC_STATE){
	          final ListView lv_2 = (ListView) findViewById(R.id.hc_list_2);
	          ((ComfortListArrayAdapter)lv_2.getAdapter()).notifyDataSetChanged();
	      }else if (msg.what == CONNECTION_CLOSED){
    		sp = new StringPair("LOGOUT", "Connection was lost. Please log in again.");
    		    		    		    	
	    	if (i_am_active)
	    		AlertBox(sp);
	    	else
	    	{
	    		i_have_an_alert = true;
	    		alertMsg = sp;
	    	}
	      } else if (msg.what == ALERT_BOX) {
	    	  
	    	if (i_am_active)
		    	AlertBox(sp);
		    else
		    {
		       	i_have_an_alert = true;
		    	alertMsg = sp;
		    }
	      }	
	      super.handleMessage(msg);
	    }
  };
  
  StringPair alertMsg;
  void AlertBox(final StringPair sp)
  {    
    final String ab_caption = sp.getP1();
    final String ab_message = sp.getP2();
    
    if (!in_alert)
    {
		in_alert = true;
	    final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
	    alert.setTitle(ab_caption);
	    alert.setMessage(ab_message);
	    
	    // Only a "LOGOUT" caption ends the activity with result 69; other captions just close the
	    // dialog.
	    if (ab_caption.equals("LOGOUT"))
	    	alert.setPositiveButton("OK",
	            new DialogInterface.OnClickListener() {
	          public void onClick(final DialogInterface dialog, final int which) {
	            ((ComfortApp) getApplicationContext()).soundClick();
	            
	            setResult(69);
	            finish();
	            
	            in_alert = false;
	          }
	        });
	    else	    	
		    alert.setPositiveButton("OK",
		            new DialogInterface.OnClickListener() {
		          public void onClick(final DialogInterface dialog, final int which) {
		            ((ComfortApp) getApplicationContext()).soundClick();
		            
		            in_alert = false;
		          }
		        });
	    
	    // Only OK closes the box, so in_alert is always cleared.
	    alert.setCancelable(false);
	    alert.show();
    }
  }
  @Override
  public void passMessage(final String msg, final String p1, final String p2) {
    final Message M = new Message();
    M.obj = new StringPair(p1, p2);
    if (msg.equals("Online")){
      if (p1.equals("FALSE")){
    	  Logger.verbose("HomeControlApplicance", "Offline");
        M.what = CONNECTION_CLOSED;
        homeControlUpdateHandler.sendMessage(M);
      }
    } else if (msg.equals("HC_STATE") || msg.equals("HOME_CONTROL_STATE")) {
      M.what = HC_STATE;
      homeControlUpdateHandler.sendMessage(M);
    } else if (msg.equalsIgnoreCase("CONNECTION_CLOSED")){
      Logger.verbose("HomeControlAppliance", "Connection Closed");

      M.what = CONNECTION_CLOSED;
      homeControlUpdateHandler.sendMessage(M);

    } else if (msg.equals("ALERT")) {
      M.what = ALERT_BOX;
      homeControlUpdateHandler.sendMessage(M);
    }
  }
}
