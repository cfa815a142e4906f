/*
 * Shows a system health dashboard with four categories: communications, power supply, zones and
 * messages. Each category has a header, an icon and item rows, and a row is visible only while its
 * trouble text from the CommunicationsController is present and not "Clear". passMessage maps
 * controller event strings to codes and posts them to dashboardUpdateHandler, and most handled
 * codes trigger a full re-read through updateSystemHealthStatus. updateStatus tags each row
 * TROUBLE or NO_TROUBLE, and the header loop reads those tags back to colour each category.
 * onStart registers the fragment with the controller and onStop removes it, with dashboard state
 * 0, 1, 2 or 4 set on start, resume, pause and stop.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.britelor.cytechaphone.data.StringPair;
import com.britelor.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragmentEngk extends Fragment implements MessageThumper
{

	/**
	 * Codes that passMessage puts in Message.what; dashboardUpdateHandler compares against these
	 * values.
	 */
	public static final int ZONE_TROUBLE = 5;
	public static final int LAST_ALARM = 6;
	public static final int SET_TROUBLE = 7;
	public static final int CLEAR_TROUBLE = 8;
	public static final int SHOW_ALARM = 12;
	public static final int SET_MESSAGES = 14;
	public static final int ALERT_BOX = 3;
	
	/**
	 * Tag values that updateStatus stores on item rows and the header loop reads back; a row that
	 * was never tagged counts as NO_TROUBLE.
	 */
	private final static int NO_TROUBLE = 1000;
	private final static int TROUBLE = 1001;
	
	
	/**
	 * Root of the inflated layout; the private findViewById searches only inside it, so it must be
	 * set before any view lookup.
	 */
	View fragmentView;
	
	private ImageView ivCommunicationsStatusIcon;
	private ImageView ivPowerSupplyStatusIcon;
	private ImageView ivZonesStatusIcon;
	private ImageView ivMessagesStatusIcon;
		
	private TextView tvHeaderCommunications;
	private TextView tvHeaderPowerSupply;
	private TextView tvHeaderZones;
	private TextView tvHeaderMessages;
	
	private TextView tvItemCommFailure;
	private TextView tvItemPhoneTrouble;
	private TextView tvItemGSMFailure;
	private TextView tvItemPowerFailure;
	private TextView tvItemBattPowerLow;
	private TextView tvItemZoneTrouble;
	private TextView tvItemZoneTamper;
	private TextView tvItemExtMsgAvail;
	private TextView tvItemIntMsgAvail;
	
	private TextView tvItemCommFailureDetail;
	private TextView tvItemPhoneTroubleDetail;
	private TextView tvItemGSMFailureDetail;
	private TextView tvItemPowerFailureDetail;
	private TextView tvItemBattPowerLowDetail;
	private TextView tvItemZoneTroubleDetail;
	private TextView tvItemZoneTamperDetail;
		
	
	/**
	 * Each one ties a header and its icon to the item rows whose trouble state decides that
	 * header's look.
	 */
	private TroubleParentChild communicationsParentChild;
	private TroubleParentChild powerSupplyParentChild;
	private TroubleParentChild zonesParentChild;
	private TroubleParentChild messagesParentChild;
	private TroubleParentChild lastAlarmParentChild;
	
	/**
	 * Built in onCreateView, so updateSystemHealthStatus depends on onCreateView having run before
	 * it.
	 */
	private List<TroubleParentChild> troubleCatList;
	
	/**
	 * Set only when the user confirms logout.
	 */
	boolean quitting = false;
	
	/**
	 * The no-argument Handler binds to the Looper of the creating thread, so passMessage callers
	 * on other threads have their view updates run on that thread.
	 */
	Handler dashboardUpdateHandler = new Handler()
	  {
	    @Override
	    public void handleMessage(Message msg)
	      {	    	
	        // Every code handled here does the same full refresh; the StringPair in msg.obj is not
	        // read.
	        if (msg.what == SET_MESSAGES)
	        	updateSystemHealthStatus();
	        else
	        if (msg.what == ZONE_TROUBLE)
	        {	        	
        		updateSystemHealthStatus();
	        }
	        else
		    if (msg.what == LAST_ALARM)
		    {        	
		    	updateSystemHealthStatus();
	        }
		    else
		    if (msg.what == SET_TROUBLE)
		    {
		    	updateSystemHealthStatus();
		    }
		    else
		    if (msg.what == CLEAR_TROUBLE)
		    {
		    	updateSystemHealthStatus();
		    }		    	
	      
	      
	        super.handleMessage(msg);
	      }
	  };
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		fragmentView = inflater.inflate(R.layout.activity_dashboard_fragment_engk, container, false);
		
		Button btLogout = (Button) findViewById(R.id.bt_logout);
		btLogout.setOnClickListener(
				new View.OnClickListener()
				{	public void onClick(View arg0)
					{
						logOutIfTheyReallyWantTo();
					}
				});

		
		
		ivCommunicationsStatusIcon = (ImageView) findViewById(R.id.iv_communications_status_icon);
		ivPowerSupplyStatusIcon = (ImageView) findViewById(R.id.iv_power_supply_icon);
		ivZonesStatusIcon = (ImageView) findViewById(R.id.iv_zones_icon);
		ivMessagesStatusIcon = (ImageView) findViewById(R.id.iv_messages_icon);
			
		tvHeaderCommunications = (TextView) findViewById(R.id.tv_communications);
		tvHeaderPowerSupply = (TextView) findViewById(R.id.tv_power_supply);
		tvHeaderZones = (TextView) findViewById(R.id.tv_zones);
		tvHeaderMessages = (TextView) findViewById(R.id.tv_messages);
		
		tvItemCommFailure = (TextView) findViewById(R.id.tv_comm_failure);
		tvItemPhoneTrouble = (TextView) findViewById(R.id.tv_comm_phone_trouble);
		tvItemGSMFailure = (TextView) findViewById(R.id.tv_comm_gsm_trouble);
		tvItemPowerFailure = (TextView) findViewById(R.id.tv_power_supply_failure);
		tvItemBattPowerLow = (TextView) findViewById(R.id.tv_power_supply_low_batt);
		tvItemZoneTrouble = (TextView) findViewById(R.id.tv_zones_trouble);
		tvItemZoneTamper = (TextView) findViewById(R.id.tv_zones_tamper);
		tvItemExtMsgAvail = (TextView) findViewById(R.id.tv_messages_ext_msg_avail);
		tvItemIntMsgAvail = (TextView) findViewById(R.id.tv_messages_int_msg_avail);
		
		
		tvItemCommFailureDetail = (TextView) findViewById(R.id.tv_comm_failure_detail);
		tvItemPhoneTroubleDetail = (TextView) findViewById(R.id.tv_comm_phone_trouble_detail);
		tvItemGSMFailureDetail = (TextView) findViewById(R.id.tv_comm_gsm_trouble_detail);
		tvItemPowerFailureDetail = (TextView) findViewById(R.id.tv_power_supply_failure_detail);
		tvItemBattPowerLowDetail = (TextView) findViewById(R.id.tv_power_supply_low_batt_detail);
		tvItemZoneTroubleDetail = (TextView) findViewById(R.id.tv_zones_trouble_detail);
		tvItemZoneTamperDetail = (TextView) findViewById(R.id.tv_zones_tamper_detail);
		
		// Double-brace initialisation reads the row fields when it runs, so the rows must be
		// looked up before these groups are built.
		communicationsParentChild = new TroubleParentChild(tvHeaderCommunications, 
				ivCommunicationsStatusIcon,
				new ArrayList<TextView>(){{
					add(tvItemCommFailure);
					add(tvItemPhoneTrouble);
					add(tvItemGSMFailure);
				}});
		
		powerSupplyParentChild = new TroubleParentChild(tvHeaderPowerSupply,
				ivPowerSupplyStatusIcon,
				new ArrayList<TextView>(){{
					add(tvItemPowerFailure);
					add(tvItemBattPowerLow);					
				}});
		
		zonesParentChild = new TroubleParentChild(tvHeaderZones,
				ivZonesStatusIcon,
				new ArrayList<TextView>(){{
					add(tvItemZoneTrouble);
					add(tvItemZoneTamper);
				}});
		
		messagesParentChild = new TroubleParentChild(tvHeaderMessages,
				ivMessagesStatusIcon,
				new ArrayList<TextView>(){{
					add(tvItemExtMsgAvail);
					add(tvItemIntMsgAvail);
				}});
		
		troubleCatList = new ArrayList<TroubleParentChild>(){
			{
				add(communicationsParentChild);
				add(powerSupplyParentChild);
				add(zonesParentChild);
				add(messagesParentChild);
			}
		};
		
		// First paint, so rows and headers match the controller's current texts before any message
		// arrives.
		updateSystemHealthStatus();
		
		return fragmentView;
	}
	
	private View findViewById(int resource)
	{
		return fragmentView.findViewById(resource);
	}

	/**
	 * getActivity() is null once the fragment is detached, so this and every caller need an
	 * attached fragment.
	 */
	CommunicationsController getComms()
	{
	    ComfortApp main = (ComfortApp)getActivity().getApplicationContext();
	    return main.Comms;
	}
	
	/**
	 * Works in two passes. First, each updateStatus call sets a row's visibility and tag. The
	 * message rows pass no detail view because they show only their label. Then each category
	 * turns red with an alert icon if any of its rows is tagged TROUBLE. For example, if only the
	 * phone text is non-"Clear", the communications header goes red and the other three stay white
	 * with a tick.
	 */
	private void updateSystemHealthStatus()
	{				
		updateStatus(tvItemCommFailure, tvItemCommFailureDetail, getComms().ta_CommsDetailLabelText);
		updateStatus(tvItemBattPowerLow, tvItemBattPowerLowDetail, getComms().ta_BatteryDetailLabelText);
		updateStatus(tvItemPhoneTrouble, tvItemPhoneTroubleDetail, getComms().ta_PhoneDetailLabelText);
		updateStatus(tvItemGSMFailure, tvItemGSMFailureDetail, getComms().ta_GSMDetailLabelText);
		updateStatus(tvItemPowerFailure, tvItemPowerFailureDetail, getComms().ta_ACFailureDetailLabelText);
		updateStatus(tvItemZoneTrouble, tvItemZoneTroubleDetail, getComms().ta_ZoneTroubleDetailLabelText);
		updateStatus(tvItemZoneTamper, tvItemZoneTamperDetail, getComms().ta_ZoneTamperDetailLabelText);
		updateStatus(tvItemIntMsgAvail, null, getComms().ta_InternalMsgDetailLabelText);
		updateStatus(tvItemExtMsgAvail, null, getComms().ta_ExternalMsgDetailLabelText);
		
		for (TroubleParentChild tpcObj : troubleCatList)
		{
			boolean trouble = false;
			for (TextView tv : tpcObj.getChildList())
			{						
				Logger.debug("Debug dashboard", (tv.getTag() != null) ? "Not null" : "null");
				// The tag is an Integer set by updateStatus, so the cast unboxes it.
				int tvTagValue = (tv.getTag() != null) ? (int)tv.getTag() : NO_TROUBLE; 
								
				if (tvTagValue == TROUBLE)
				{
					trouble = true;
					tpcObj.getParentTextView().setTextColor(getResources().getColor(R.color.red));
					tpcObj.getParentImageView().setImageResource(R.drawable.engk_icon_alert);
					// One troubled row decides the category, so the remaining rows are skipped.
					break;
				}					
			}
			
			// Resetting here lets a category go back to white and a tick once all of its rows have
			// cleared.
			if (!trouble)
			{
				tpcObj.getParentTextView().setTextColor(getResources().getColor(R.color.white));				
				tpcObj.getParentImageView().setImageResource(R.drawable.engk_icon_tick);
			}
		}
	}
	
	/**
	 * A null text and "Clear" both count as no trouble. Any other text m shows the row and sets
	 * the detail to " - " followed by m.
	 */
	private void updateStatus(TextView tv, TextView tvDetail, String msg)
	{
		if (msg != null && !msg.equals("Clear"))
		{
			Logger.info("trouble", msg);
			tv.setVisibility(View.VISIBLE);
			tv.setTag(TROUBLE);
			
			if (tvDetail != null)
			{
				tvDetail.setText(" - " + msg);
				tvDetail.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// GONE rather than INVISIBLE, so cleared rows take no space in the list.
			tv.setVisibility(View.GONE);
			tv.setTag(NO_TROUBLE);
			
			if (tvDetail != null)
			{
				tvDetail.setText("");
				tvDetail.setVisibility(View.GONE);
			}
		}
			
			
	}
	
	/**
	 * Shows a confirmation dialog; logout happens only from its OK button.
	 */
	void logOutIfTheyReallyWantTo()
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Log out your COMFORT?");
			builder.setMessage("Do you want to log out?");
			
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							((ComfortApp) getActivity().getApplicationContext()).soundClick();

							// On confirmation, the fragment is unregistered before logout(true)
							// runs. Then the login screen starts and the host activity finishes,
							// so Back does not return to the dashboard.
							quitting = true;
							
							getComms().removeActivity(DashboardFragmentEngk.this);
							
							getComms().logout(true);
							
							// start up the login Activity
							Intent intent =
								new Intent(getActivity(), LoginEngk.class);
							startActivity(intent);								
							getActivity().finish();
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							((ComfortApp) getActivity().getApplicationContext()).soundClick();
						}
					});

			AlertDialog dialog = builder.create();
			// Back and outside touches do nothing, so the user must pick OK or Cancel.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}	
	
	
	/**
	 * Only "LAST_ALARM" is matched ignoring case, and the other strings must match exactly.
	 * Unrecognised strings are dropped. A null msg throws on equals.
	 */
	public void passMessage(String msg, String p1, String p2) 
	{
		Message M = new Message();
		M.obj = new StringPair(p1, p2);
		if (msg.equals("ZONE_TROUBLE"))
		{
			M.what = ZONE_TROUBLE;
			dashboardUpdateHandler.sendMessage(M);
		}
		else
		if (msg.equals("LED"))
		{
			M.what = SET_MESSAGES;
			dashboardUpdateHandler.sendMessage(M);
		}
		else
		if (msg.equals("SET_TROUBLE"))
		{
			M.what = SET_TROUBLE;
			dashboardUpdateHandler.sendMessage(M);
		}
		else
		if (msg.equals("CLEAR_TROUBLE"))
		{
			M.what = CLEAR_TROUBLE;
			dashboardUpdateHandler.sendMessage(M);
		}
		else
		if (msg.equalsIgnoreCase("LAST_ALARM"))
		{
			M.what = LAST_ALARM;
			dashboardUpdateHandler.sendMessage(M);
		}
		else
		if (msg.equals("ALERT"))
		{
			M.what = ALERT_BOX;
			dashboardUpdateHandler.sendMessage(M);
		}
	}
	
	public void onPause()
	{
		Logger.verbose("Activity_lifecycle", "Dashboard fragment pausing");		
		
		// This state value is set each time the fragment pauses.
		getComms().setDashboardState(2);
		
		super.onPause();
	}
	
    public void onResume()
	{
    	Logger.verbose("Activity_lifecycle", "Dashboard fragment resuming");
    	
		// The controller sends this command each time the fragment comes to the foreground, before
		// the state is set to 1.
		getComms().sendCommand("I?01");		
		getComms().setDashboardState(1);
		
		super.onResume();
    }
    
	public void onStart()
	{
		Logger.verbose("Activity_lifecycle", "Dashboard fragment starting");
		
                    
		// Registration makes the controller able to call passMessage; onStop undoes it, so events
		// arriving while stopped are not delivered here.
		getComms().addActivity(this);
		getComms().setDashboardState(0);
		
		super.onStart();
	}
    
	public void onStop()
	{
		Logger.verbose("Activity_lifecycle", "Dashboard fragment stopping");
		
		getComms().setDashboardState(4);
		getComms().removeActivity(this);
		
		super.onStop();	
	}	
	
    
    /**
     * A plain holder for one category's header text, icon and item rows. It is an inner class, so
     * it keeps a reference to the fragment.
     */
    class TroubleParentChild
    {
    	TextView parentTextView;
    	ImageView parentImageView;
    	List<TextView> childList;
    	
		public TroubleParentChild(TextView parentTextView,
				ImageView parentImageView, List<TextView> childList) {
			this.parentTextView = parentTextView;
			this.parentImageView = parentImageView;
			this.childList = childList;
		}
		
		public TextView getParentTextView() {
			return parentTextView;
		}
		public void setParentTextView(TextView parentTextView) {
			this.parentTextView = parentTextView;
		}
		public ImageView getParentImageView() {
			return parentImageView;
		}
		public void setParentImageView(ImageView parentImageView) {
			this.parentImageView = parentImageView;
		}
		public List<TextView> getChildList() {
			return childList;
		}
		public void setChildList(List<TextView> childList) {
			this.childList = childList;
		}
    }
}
