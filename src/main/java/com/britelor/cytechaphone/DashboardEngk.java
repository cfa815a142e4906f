/*
 * Android fragment that shows the security system's current mode, alarm text and entry/exit
 * countdowns for the active connection, and lets the user change mode or answer an open-zone
 * prompt by sending text commands through the application's CommunicationsController. Events
 * arrive through passMessage as a name plus two strings. They become integer-coded Messages, and
 * the dashboardUpdateHandler's thread turns each code into a call to one UI method. A background
 * Runnable posts a tick every second that drives inoutTimer, which counts down values held on the
 * controller. The lifecycle methods register and unregister the fragment with the controller,
 * start and stop the ticking thread, and hold any alert that arrives while stopped until the next
 * onResume.
 */
package com.britelor.cytechaphone;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britelor.cytechaphone.data.Configuration;
import com.britelor.cytechaphone.data.StringPair;
import com.britelor.java.CirclePageIndicator;
import com.britelor.java.NativeFragmentPagerAdapter;
import com.britelor.util.Logger;

public class DashboardEngk extends Fragment implements MessageThumper {

   /**
    * Message codes posted to dashboardUpdateHandler, each selecting one UI action in
    * handleMessage; passMessage and the timer thread are the only senders in this class.
    */
   public static final int ALERT_BOX = 0x03;
   public static final int AA_NEW_MESSAGE = 0x04;
   public static final int UPDATE_MODES = 0x0B;
   public static final int SHOW_ALARM = 0x0C;
   public static final int OPEN_ZONES = 0x0D;
   public static final int ONE_SECOND_GONE = 0x0A;
   public static final int CONNECTION_CLOSED = -100;
   
   /**
    * Both views are looked up in onCreateView; showModes paints them green and showAlert turns
    * them red when an alarm string begins with "Alarm".
    */
   private ImageView ivLockIcon;
   private TextView tvSecurityMode;
   /**
    * Command prefix chosen in the mode dialog, read back when the passcode dialog's OK is pressed,
    * so it holds whatever sendCommandWithPassword last received.
    */
   private String commandHeader;

   String[] securityModeArray;
    View fragmentView;

   /**
    * True between onStart and onStop; while false, alerts are stored in alertMsg instead of being
    * shown.
    */
   boolean i_am_active = false;
   boolean i_have_an_alert = false;
   /**
    * Set while an alert dialog is open so that further alerts are dropped rather than stacked;
    * each dialog's OK clears it.
    */
   volatile boolean in_alert = false;
    boolean quitting = false;
   Thread perSecondRefreshThread = null;

   /**
    * Handler created with the no-argument constructor, so it is bound to the looper of the thread
    * that constructs the fragment, and every UI update below runs there even when the timer thread
    * or another caller posts the message.
    */
   Handler dashboardUpdateHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {

          // An alert received while stopped replaces any earlier held alert, so only the latest
          // one is shown on resume.
          if (msg.what == ALERT_BOX) {
            if (i_am_active) {
               showAlertBox((StringPair)msg.obj);
            } else {
               i_have_an_alert = true;
               alertMsg = (StringPair)msg.obj; 
            }
         }else if(msg.what == UPDATE_MODES){
           showModes();
         }else if(msg.what == SHOW_ALARM){
            showAlert();
         }else if(msg.what == CONNECTION_CLOSED){
            exitToMain();
         }else if(msg.what == AA_NEW_MESSAGE){
            showAlert();
         }else if(msg.what ==  ONE_SECOND_GONE){
              inoutTimer();
         }
          else if(msg.what == OPEN_ZONES) {
             notifyOpenZones();
          }
         super.handleMessage(msg);
      }
   };

    /**
     * Lets the view lookups read like activity code; valid only after onCreateView has set
     * fragmentView.
     */
    private View findViewById(int resource) {
        return fragmentView.findViewById(resource);
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        Logger.debug("Activity_lifecycle", "Oncreateview on dashboardEngk");
        // Mode text is set before showAlert runs, so an active alarm's red colouring overrides the
        // green that showModes applies.
        fragmentView = inflater.inflate(R.layout.activity_dashboard_engk , container , false);
        quitting = false;
      tvSecurityMode = (TextView) findViewById(R.id.tv_security_mode);
      ivLockIcon = (ImageView) findViewById(R.id.iv_lock_icon);
      securityModeArray = getResources().getStringArray(R.array.comfort_security_mode);
      showModes();
      showAlert();

      tvSecurityMode.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showSelectSecurityModeDialog();
         }
      });

         ivLockIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             showSelectSecurityModeDialog();
          }
       });

        show_Sysname();
        Logger.info("DashboardActivity", "start thread");
        // The thread is started only when none is running. onStop interrupts it and clears the
        // field, so a view recreated after a stop starts a fresh timer, and onStart starts one
        // again for a view kept through the stop.
        if (perSecondRefreshThread == null) {
            perSecondRefreshThread = new Thread(new secondCountDownTimer());
            perSecondRefreshThread.start();
        }

        // Tab View Pager
        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        // Child fragment manager, so the three pages belong to this fragment rather than to the
        // activity.
        DashboardPagerAdapter pagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        CirclePageIndicator lpiViewPager = (CirclePageIndicator) findViewById(R.id.lpi_view_pager_indicator);
        lpiViewPager.setViewPager(pager);
        return fragmentView;
    }

    /**
     * Reaches the controller through the application object, so getActivity() must be non-null
     * when this is called.
     */
    CommunicationsController getComms(){
        ComfortApp main = (ComfortApp) getActivity().getApplicationContext();
        return main.Comms;
    }

    /**
     * Item positions map to commands: position 0 always goes through the passcode prompt, and
     * positions 1 to 4 are sent directly with a lowercase prefix when useLocal is set, otherwise
     * through the passcode prompt with an uppercase prefix.
     */
    private void showSelectSecurityModeDialog(){
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle("Choose a security mode").setItems(R.array.comfort_security_mode, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int securityMode) {
            switch (securityMode) {
               case 0:
                  sendCommandWithPassword("M!00");
                  break;
               case 1:
                  if(getComms().useLocal)
                     getComms().sendCommand("m!01");
                  else sendCommandWithPassword("M!01");
                  break;
               case 2:
                  if(getComms().useLocal)
                     getComms().sendCommand("m!02");
                  else sendCommandWithPassword("M!02");
                  break;
               case 3:
                  if(getComms().useLocal)
                     getComms().sendCommand("m!03");
                  else sendCommandWithPassword("M!03");
                  break;
               case 4:
                  if(getComms().useLocal)
                     getComms().sendCommand("m!04");
                  else sendCommandWithPassword("M!04");
                  break;
            }
         }
      });
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
               ((ComfortApp) getActivity().getApplicationContext()).soundClick();
               dialog.dismiss();
         }
      });
      AlertDialog dialog = builder.create();
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);

      dialog.show();
   }

   /**
    * The entered digits are appended to the prefix with no separator; for example, choosing
    * position 2 remotely and typing 1234 sends "M!021234".
    */
   void sendCommandWithPassword(String command){
      commandHeader = command;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle("Please key in your pass code");
      builder.setMessage("Passcode");

      final EditText etPassCode = new EditText(getActivity());
      // Keeps the number keyboard inline instead of switching to full-screen extract mode in
      // landscape.
      etPassCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
      etPassCode.setTypeface(Typeface.MONOSPACE);
      etPassCode.setInputType(InputType.TYPE_CLASS_NUMBER);
      etPassCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
      builder.setView(etPassCode);

      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            String value = etPassCode.getText().toString();
            getComms().sendCommand(commandHeader + value);
               // Hides the soft keyboard after either button so it does not stay open over the
               // dashboard.
               getActivity().getWindow().setSoftInputMode(
                     WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         }
      });

      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            getActivity().getWindow().setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         }
      });

      AlertDialog dialog = builder.create();
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);

      dialog.show();
   }

   ListView lvOpenZones;
   boolean openZoneDialogShowed = false;
   /**
    * The first OPEN_ZONES event opens the dialog; later ones only refresh the list, because the
    * adapter wraps the controller's openZonesList object itself and sees changes made to it.
    */
   private void notifyOpenZones(){
      if(!openZoneDialogShowed){
         openZoneDialogShowed = true;
         showOpenZonesDialog();
      }else{
         ((ArrayAdapter)lvOpenZones.getAdapter()).notifyDataSetChanged();
      }
   }

   private void showOpenZonesDialog(){
      // The adapter holds the same list instance that showModes clears, so a mode update empties
      // the dialog's rows.
      ArrayAdapter<String> openZonesArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_expandable_list_item_1, getComms().openZonesList);
      lvOpenZones = new ListView(getActivity());
      lvOpenZones.setAdapter(openZonesArrayAdapter);
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Select your decision").setMessage("Please proceed to close the zones below");
      builder.setView(lvOpenZones);

      builder.setPositiveButton("Force Arm", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Both buttons reset the flag so that the next OPEN_ZONES event opens a new dialog.
            openZoneDialogShowed = false;
            getComms().sendCommand("KD1A");
         }
      });

      builder.setNegativeButton("Cancel Arming", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            openZoneDialogShowed = false;
           getComms().sendCommand("KD0A");
         }
      });

      AlertDialog dialog = builder.create();
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);

      dialog.show();
   }

   /**
    * Unlike the other update methods, this one tolerates a null controller and then does nothing.
    */
   private void showAlert(){
      if(getComms()!=null) {
         Logger.verbose("ShowAlert", getComms().db_AlarmString);
         TextView tvTimer = (TextView) findViewById(R.id.tv_timer);
         // A db_AlarmVisible of zero hides the timer line; any other value shows it.
         tvTimer.setVisibility((getComms().db_AlarmVisible == 0) ? View.INVISIBLE : View.VISIBLE);
         Logger.debug("ShowAlert", "Visibility: " + getComms().db_AlarmVisible);

         if (getComms().db_AlarmString != null) {
            tvTimer.setText(getComms().db_AlarmString);
         }
         if (getComms().db_AlarmString != null && getComms().db_AlarmString.startsWith("Alarm")) {
            tvSecurityMode.setTextColor(getResources().getColor(R.color.red));
            ivLockIcon.setImageResource(R.drawable.engk_icon_lock_red);
         }
    }
   }

   /**
    * With a profile named Home in internet mode the line reads "Connected using profile: Home @
    * Remote"; any other connection mode shows "Local".
    */
   private void show_Sysname(){
      TextView sysName = (TextView) findViewById(R.id.tv_connected_to);
      Configuration cfg= getComms().getCurrentCfg();
      final String defaultText = "Connected using profile: [ProfileName] @ [InterfaceName]";
      String textToDisplay = defaultText.replace("[ProfileName]", cfg.getName());
      textToDisplay = textToDisplay.replace("[InterfaceName]", cfg.getConnectionMode() == Configuration.MODE_INTERNET ? "Remote" : "Local");
      sysName.setText(textToDisplay);
   }
   
   private void showModes(){
        // securityMode indexes the mode string array, so it must lie within that array's bounds.
        Logger.debug("Security_mode", "Mode: " + securityModeArray[getComms().securityMode]);
      tvSecurityMode.setText(securityModeArray[getComms().securityMode]);
      tvSecurityMode.setTextColor(getResources().getColor(R.color.green));
      // Clearing the shared list here also empties a visible open-zones dialog, since its adapter
      // wraps this list.
      if ( getComms().openZonesList != null )
         getComms().openZonesList.clear();
      if(getComms().securityMode == 0){
         ivLockIcon.setImageResource(R.drawable.engk_icon_lock);
      }
      else{
         ivLockIcon.setImageResource(R.drawable.engk_icon_lock);
      }
   }

   /**
    * Records that a countdown has been shown, so that reaching zero clears the timer text only
    * once.
    */
   volatile boolean counting = false;
   /**
    * Runs once per tick and picks the first counter that is not negative, in the order exit
    * timeout, entry timeout, exit timer, decrementing it after reading. With an exit timeout of 1,
    * one tick shows "Please Exit [1]" and stores 0; the next reads 0, stores -1 and clears the
    * text; after that the entry counter is consulted.
    */
   void inoutTimer() {
      int v = getComms().db_exit_timeout_value;
      String msg = "Please Exit [";

      if (v < 0) {
         v = getComms().db_entry_timeout_value;
         msg = "Entry [";
         if ( v >= 0) {
            getComms().db_entry_timeout_value--;
         } else {
            v = getComms().db_exit_timer_value;
            msg = "Exit Timer [";
            if ( v >= 0) {
               getComms().db_exit_timer_value--;
            }
         }
      } else {
         getComms().db_exit_timeout_value--;
      }

      // The bell sounds on every tick that shows a positive count.
      if (v > 0) {
         counting = true;
         msg += v;
         msg += "]";
         TextView tv = (TextView) findViewById(R.id.tv_timer);
         tv.setVisibility(View.VISIBLE);
         tv.setText(msg);
         Logger.info("InOutTimer", msg);
         getComms().soundBell();
      } else if ((v == 0) && (counting == true)) {
         counting = false;
         TextView tv = (TextView) findViewById(R.id.tv_timer);
         tv.setVisibility(View.VISIBLE);
         tv.setText("");
         Logger.info("InOutTimer", "Timer stopped");
      }
   }
   
   StringPair alertMsg;
   @Override
   public void passMessage(String msg, String p1, String p2 ) {
     Message outMsg = new Message();
      outMsg.obj = new StringPair(p1, p2);
      if( msg.equals("Online") ) {
         // Only an "Online" event whose p1 is exactly "FALSE" is acted on; other values are
         // ignored.
         if(p1.equals("FALSE")){
            outMsg.what = CONNECTION_CLOSED;
            dashboardUpdateHandler.sendMessage(outMsg);
         }
      }else if (msg.equals("ALERT")) {
         outMsg.what = ALERT_BOX;
         dashboardUpdateHandler.sendMessage(outMsg);
      }
      else if (msg.equals("NEW_ALARM")) {
         Logger.debug("ShowAlert","NEW_ALARM received");
         outMsg.what = AA_NEW_MESSAGE;
         dashboardUpdateHandler.sendMessage(outMsg);
      }else if(msg.equals("MODE_BUTTON")){
         // The mode is stored before the message is posted, so showModes reads the new value when
         // the handler runs.
         getComms().securityMode = getComms().getByteVal(p1, 0);
         outMsg.what = UPDATE_MODES;
         dashboardUpdateHandler.sendMessage(outMsg);
      }else if(msg.equalsIgnoreCase("LAST_ALARM")){
         outMsg.what = SHOW_ALARM;
         dashboardUpdateHandler.sendMessage(outMsg);
      }else if(msg.equalsIgnoreCase("EXIT_TIMER")){
         outMsg.what = SHOW_ALARM;
         dashboardUpdateHandler.sendMessage(outMsg);
      }else if(msg.equalsIgnoreCase("ENTRY_TIMER")){
          outMsg.what = SHOW_ALARM;
          dashboardUpdateHandler.sendMessage(outMsg);
      }else if(msg.equalsIgnoreCase("STOP_TIMER")){
         outMsg.what = SHOW_ALARM;
         dashboardUpdateHandler.sendMessage(outMsg);
      }else if(msg.equalsIgnoreCase("CONNECTION_CLOSED")){
         outMsg.what = CONNECTION_CLOSED;
         dashboardUpdateHandler.sendMessage(outMsg);
      }
      else if(msg.equalsIgnoreCase("OPEN_ZONES")) {
         outMsg.what = OPEN_ZONES;
         dashboardUpdateHandler.sendMessage(outMsg);
      }
   }

   /**
    * Shows the logout alert immediately when active; otherwise it is held and shown on the next
    * onResume.
    */
   void exitToMain(){
      StringPair message = new StringPair("LOGOUT", "Connection was lost. PLease log in again.");
      if(i_am_active){
         showAlertBox(message);
      }else{
         alertMsg = message;
         i_have_an_alert = true;
      }
   }

   @Override
   public void onResume() {
      Logger.verbose("Activity_lifecycle","Dashboard resuming");
      // A query command is sent on every resume before the login check.
      getComms().sendCommand("I?01");
      // An expired session takes priority, and a held alert is then not shown.
      if(!getComms().loggedIn){

         AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
         builder.setTitle("LOGOUT");
         builder.setMessage("Your login session has expired. Please re-login.");

         builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               ((ComfortApp)getActivity().getApplicationContext()).soundClick();
                quitting = true;
               in_alert = false;
               Intent intent = new Intent(getActivity(), LoginEngk.class);
               startActivity(intent);
               getActivity().finish();
            }
         });
         // If the dialog cannot be created or shown, the fragment goes straight to the login
         // screen instead.
         try {
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
         } catch(Exception e) {
            Intent intent = new Intent(getActivity(), LoginEngk.class);
            startActivity(intent);
            getActivity().finish();
         }
      }else
      if (i_have_an_alert) {
         // The held alert is shown once.
         i_have_an_alert = false;
         showAlertBox(alertMsg);
      }
      super.onResume();
   }

   @Override
   public void onPause() {
      Logger.verbose("Activity_lifecycle", "Dashboard pausing");
      // Tells the controller the dashboard is paused; the meaning of 2 is defined in the
      // controller.
      getComms().setDashboardState(2);
      super.onPause();
   }
   

   @Override
   public void onStart(){

      Logger.verbose("Activity_lifecycle","Dashboard starting");
      i_am_active = true;
      // Registers this fragment with the controller as a MessageThumper; onStop removes it again.
      getComms().addActivity(this);
      // Restarts the ticking thread when onStop has cleared it and the view was kept.
      if (perSecondRefreshThread == null) {
         perSecondRefreshThread = new Thread(new secondCountDownTimer());
         perSecondRefreshThread.start();
      }
      super.onStart();
   }
   
   
	@Override
	public void onStop() {
	   getComms().removeActivity(this);
		i_am_active = false;
		if( perSecondRefreshThread != null ) {
			// Interrupting ends the loop in secondCountDownTimer; clearing the field lets onStart
			// or onCreateView start a fresh thread.
			perSecondRefreshThread.interrupt();
			perSecondRefreshThread = null;
		}
		super.onStop();
	}

   /**
    * sp and its p1 must be non-null; a p1 of "LOGOUT" gives a dialog whose OK leaves for the login
    * screen, any other title a plain informational dialog.
    */
   private void showAlertBox( StringPair sp ){
      String zs_p1 = sp.getP1();
      String zs_p2 = sp.getP2();
      // When a dialog is already open the new alert is discarded, not queued.
      if ( !in_alert) {

         in_alert = true;

         AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
         builder.setTitle(zs_p1);
         builder.setMessage(zs_p2);

         if(zs_p1.equals("LOGOUT")){

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                  ((ComfortApp)getActivity().getApplicationContext()).soundClick();
                   quitting = true;
                  in_alert = false;
                  Intent intent = new Intent(getActivity(), LoginEngk.class);
                  startActivity(intent);
                  getActivity().finish();
               }
            });
            try {
               AlertDialog dialog = builder.create();
               dialog.setCancelable(false);
               dialog.setCanceledOnTouchOutside(false);
               dialog.show();
            } catch(Exception e) {
               Intent intent = new Intent(getActivity(), LoginEngk.class);
               startActivity(intent);
               getActivity().finish();
            }
         }else {

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                  ((ComfortApp) getActivity().getApplicationContext()).soundClick();
                  in_alert = false;
               }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
         }
      }
   }
   
// ------------------------------------------------------------------------
   //
   //  Inline class for a timer thread
   //
   // ------------------------------------------------------------------------
   class secondCountDownTimer implements Runnable {
      /**
       * Posts ONE_SECOND_GONE and then sleeps for one second, so the first tick arrives at once.
       */
      public void run() {
         Logger.info("Dashboard", "secondCountdownTimer Started");
         while (!Thread.currentThread().isInterrupted()) {
            Message msg = new Message();
            msg.what = ONE_SECOND_GONE;
            dashboardUpdateHandler.sendMessage(msg);
            try {
               Thread.sleep(1000);
            } catch (InterruptedException e) {
               // The interrupt flag is cleared when sleep throws, so it is set again here; without
               // that the loop condition would never see the interrupt and the thread would not
               // end.
               Thread.currentThread().interrupt();
            }
         }
         Logger.info("secondCountDownTimer", "EXIT");
      }
   }

   /**
    * Supplies the three pages under the dashboard header; position i maps to a new fragment
    * instance each time getItem is called.
    */
   class DashboardPagerAdapter extends NativeFragmentPagerAdapter{

      /**
       * Only the length of this array is used, setting the page count to three to match the three
       * cases in getItem.
       */
      int[] fragmentLayouts = {R.layout.activity_dashboard_fragment_engk,
            R.layout.activity_zones_fragment_engk, R.layout.activity_alert_fragment_engk};

      public DashboardPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public Fragment getItem(int i) {
         Logger.debug("Activity_lifecycle", "getting page fragment at pos: " + i);
         Fragment fragment = null;
         switch (i) {
            case 0:
               fragment = new DashboardFragmentEngk();
               break;
            case 1:
               fragment = new ZonesFragmentEngk();
               break;
            case 2:
               fragment = new AlertFragmentEngk();
               break;
            // Any position beyond two returns null, which getCount keeps the pager from
            // requesting.
            default:
               break;
         }
         return fragment;
      }

      @Override
      public int getCount() {
         return fragmentLayouts.length;
      }
   }
}
