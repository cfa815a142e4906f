/*
 * Runs the alarm panel's main screen: a keypad, three arm-mode buttons, four LED images, an alarm
 * and timer text line, and buttons that open the monitor, camera and home-control screens. Button
 * presses become command strings sent through the application's CommunicationsController.
 * passMessage, the MessageThumper entry point, stores LED and mode values in that controller and
 * posts a what-code to dashboardUpdateHandler, so all drawing happens on the UI thread. A
 * background Runnable posts ONE_SECOND_GONE about once a second to drive LED flashing and the
 * entry and exit countdowns; it runs from onCreate or onRestart until onStop interrupts it. Alerts
 * raised while the screen is stopped are held until the next onResume, and a result code of 69
 * closes this screen and passes the code to its caller for logout.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelor.cytechaphone.data.Configuration;
import com.britelor.cytechaphone.data.StringPair;
import com.britelor.util.Logger;

import java.util.Iterator;
import java.util.List;

public class DashboardActivity extends Activity implements MessageThumper
{
	/**
	 * What-codes handled by dashboardUpdateHandler; passMessage and the one-second thread pick
	 * among them.
	 */
	public static final int UPDATE_LED = 0;		// got new LED colours from comms
	public static final int ONE_SECOND_GONE = 1; // second thread woke up
	public static final int ALERT_BOX = 2;      // new alarm condition
	public static final int UPDATE_MODES = 3;   // new Mode status
	public static final int SHOW_ALARM = 4;		// show/hide alarm string 
	// msg.what == -100 means user is off the network
	public static final int CONNECTION_CLOSED = -100;
	/**
	 * Holds the newest alert while the activity is stopped; a later alert overwrites it, and
	 * onResume shows whatever is held.
	 */
	StringPair alertMsg;

	/**
	 * Command prefix kept for the password dialog; the OK listener appends the typed digits to
	 * whatever this holds when OK is pressed.
	 */
	String messageWaitingForPassword;

	/**
	 * Order matters: positions 0 to 9 are the digit keys, whose labels are parsed in onCreate, and
	 * position 10 is the hash key, which sends KD1A.
	 */
	int[] buttons = 		{R.id.db_btn_num0,R.id.db_btn_num1,R.id.db_btn_num2,R.id.db_btn_num3,R.id.db_btn_num4,
		R.id.db_btn_num5,R.id.db_btn_num6,R.id.db_btn_num7,R.id.db_btn_num8,R.id.db_btn_num9,R.id.db_btn_hash}; 
	/**
	 * Order matches securityMode minus one: mode 1 is index 0, so showModes and flasher both pick
	 * the button at securityMode-1.
	 */
	int[] imageButtons =  {R.id.db_btn_away,R.id.db_btn_night,R.id.db_btn_day};

	/**
	 * LED[i] is drawn into LEDname[i]; show_LEDs uses red images for indexes 0 and 2 and green
	 * images for 1 and 3.
	 */
	int[] LEDname = {R.id.imageLED2,R.id.imageLED1,R.id.imageLED3,R.id.imageLED4};
	
	Button keypadButtons[] = new Button[16];
	ImageButton pictureButtons[] = new ImageButton[3];

	/**
	 * Flips on each flasher tick to switch the armed mode button between a grey and a cyan tint;
	 * UPDATE_MODES sets it from securityMode.
	 */
	boolean flashing = false;
	Thread myRefreshThread= null;
	// --- Alert Box ---------------------------------------
	boolean i_have_an_alert = false;
	/**
	 * True between onStart and onStop; decides whether an alert is shown at once or stored for
	 * onResume.
	 */
	boolean i_am_active = false;
	/**
	 * Set while an entry or exit countdown is on screen, so the tick that reaches zero clears the
	 * text only once.
	 */
	volatile boolean counting = false;
	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, the UI thread,
	 * so every case here may touch views; passMessage and the timer thread only post to it.
	 */
	Handler dashboardUpdateHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{ 
			Logger.verbose("Dashboard", "Message " + msg.what);
			if (msg.what == UPDATE_LED)
				show_LEDs();
			else if (msg.what == ONE_SECOND_GONE)
			{
				flasher(); // runs on the UI thread
				inoutTimer();
			}
			else if (msg.what == ALERT_BOX)
			{
				// A stopped screen can't show a dialog, so only the newest alert is kept for
				// onResume.
				if (i_am_active) AlertBox((StringPair)msg.obj);
				else 
				{
					i_have_an_alert = true;
					alertMsg = (StringPair)msg.obj;
				}
			}
			else if (msg.what == UPDATE_MODES)
			{
				showModes();
				// With a mode set, the next flasher tick starts on the grey tint.
				flashing = (getComms().securityMode > 0);
			}
			else if (msg.what == SHOW_ALARM)
				showAlert();
			else if (msg.what == CONNECTION_CLOSED)
				exitToMain();

			super.handleMessage(msg);
		}
	};
	// ==========================================================================
	/**
	 * Provides access to the comms controller
	 * 
	 * @return the application's communications controller
	 */
	CommunicationsController getComms() 
	{ 
		// The controller belongs to the application object, so its LED, mode and timer values
		// remain after this activity is finished and recreated.
		ComfortApp main =  (ComfortApp)getApplicationContext();
		return main.Comms;
	}
    public void startApplication(String packageName)
    {
    	try
    	{
	        Intent startApp = new Intent(Intent.ACTION_MAIN); 
	        startApp.addCategory(Intent.CATEGORY_LAUNCHER);
	 
	        //get the list of all the apps installed
	        startApp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        // Only launcher activities are searched; the package name is matched ignoring case,
	        // and the first match wins.
	        List<ResolveInfo> ril = getPackageManager().queryIntentActivities(startApp, 0);
	 
	        ResolveInfo ri=null;
	        Iterator<ResolveInfo> iterator = ril.iterator();
	        while(iterator.hasNext()){
	           ResolveInfo candidate = iterator.next();
	           if(candidate.activityInfo.packageName.equalsIgnoreCase(packageName))
	           {
	              ri = candidate;
	              break;
	           }
	        }
	 
	        if(ri!=null)     //found it
	        	launchComponent(ri.activityInfo.packageName, ri.activityInfo.name);
	        else             //not found.. open the market to install
	        	showInMarket(packageName);
	}
    	catch(Exception e)
    	{
    		// Any failure while searching or launching also falls back to the package's store
    		// page.
    		showInMarket(packageName);
    	}        
    }

    private void launchComponent(String packageName, String name)
    {
        Intent startProg = new Intent(Intent.ACTION_MAIN); 
        startProg.addCategory(Intent.CATEGORY_LAUNCHER);
        startProg.setComponent(new ComponentName(packageName, name));
        // NEW_TASK starts the other app in its own task instead of on top of this screen.
        startProg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startProg);
    }
    
    private void showInMarket(String packageName)
    {
        Intent startProg = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
        startProg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startProg);
    }
    
	// ==========================================================================
	@Override
	protected void onStart() 
	{
		i_am_active = true;
		Logger.info("DashboardActivity","start");
		getComms().setDashboardState(0); // started
		super.onStart();
	}
	// ==========================================================================
	@Override
	protected void onRestart() 
	{
		Logger.verbose("Dashboard","Restart");
		Logger.info("DashboardActivity","start thread");
		if (myRefreshThread == null)
		{
			// onStop interrupts and clears the thread, so coming back from the background needs a
			// new one; onCreate starts the first.
			myRefreshThread = new Thread(new secondCountDownTimer());
			myRefreshThread.start();
		}
		super.onRestart();
	}
	// ==========================================================================
	@Override
	protected void onStop()
	{
		super.onStop();
		i_am_active = false;
		Logger.info("DashboardActivity","stop");
		getComms().setDashboardState(4); // stopped
		// Stops the one-second ticks while hidden; the thread sees the interrupt and leaves its
		// loop.
		myRefreshThread.interrupt();
		myRefreshThread = null;

		if(getComms().shouldWeGoToConfig())
		{
			Logger.verbose("Dashboard","switching to ComfortActivity");
			finish(); // forces a return to comfort activity
		}
	}
	// ==========================================================================
	@Override
	protected void onPause() 
	{
		Logger.verbose("Dashboard","Pause");
		getComms().setDashboardState(2); // paused
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		Logger.verbose("Dashboard", "Resume");
		// The stored alert is offered once. in_alert only stops two boxes from being open at once.
		if (i_have_an_alert)
		{
			i_have_an_alert = false;
			AlertBox(alertMsg);
		}

		getComms().setDashboardState(1); // resumed
		show_LEDs();
		super.onResume();
	}
	// --------------------------------------------
	void sendCommandWithPassword(String msg)
	{
		messageWaitingForPassword = msg;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Remote Arm");  
		alert.setMessage("Password"); 

		// Set an EditText view to get user input   
		final EditText input = new EditText(this);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		input.setTypeface(Typeface.MONOSPACE);
		// Numeric input with masked digits; the text is appended as typed, so prefix M!02 and
		// digits 1234 send M!021234.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				((ComfortApp)getApplicationContext()).soundClick();
				String passwd = input.getText().toString(); 
				getComms().sendCommand(messageWaitingForPassword + passwd);
				// Keeps the soft keyboard from coming back on the dashboard after the dialog
				// closes.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				((ComfortApp)getApplicationContext()).soundClick();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		alert.show();
	}
	// --------------------------------------------
	void logOutIfTheyReallyWantTo()
	{
		// if the user presses the icon then offer to close the app
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Log out?");  
		alert.setMessage("Do you really want to log out?"); 

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				((ComfortApp)getApplicationContext()).soundClick();
				getComms().removeActivity(DashboardActivity.this);
				getComms().logout(true);
				finish();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				((ComfortApp)getApplicationContext()).soundClick();
			}
		});

		alert.show();

	}
	// ==========================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result 69 is passed upward: when a screen started with startActivityForResult finishes
		// with 69, this screen sets 69 and finishes too.
		if (resultCode == 69) // 69 means log out
		{	
			setResult(69);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	// ==========================================================================
	@Override public void onBackPressed() 
	{
		Logger.verbose("Dashboard","BACK");
		// Back never leaves directly; it only offers the logout dialog.
		logOutIfTheyReallyWantTo();
	}
	// ==========================================================================
	@Override
	protected void onDestroy() 
	{
		Logger.verbose("Dashboard","remove Activity");
		// Pairs with addActivity in onCreate.
		getComms().removeActivity(this);
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // use music stream for volume
		getComms().addActivity(this);
		Logger.info("Dashboard name: ", this.getClass().getName());
		setContentView(R.layout.dashboard);
		// ----- Command buttons --------------
		Button bt_monitor = (Button)findViewById(R.id.db_btn_monitor);
		Button bt_control = (Button)findViewById(R.id.db_btn_control);
		Button bt_cameras = (Button)findViewById(R.id.db_btn_cameras);

		bt_monitor.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getComms().sendCommand("M?");
				((ComfortApp)getApplicationContext()).soundClick();
		   		Intent intent = new Intent(v.getContext(),MonitorActivity.class);
		 		startActivityForResult(intent, 0);
		  	}
		});

		bt_cameras.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getComms().sendCommand("M?");
				((ComfortApp)getApplicationContext()).soundClick();
				
				
				// Chooses the viewer from the current configuration; any other value does nothing
				// beyond the status command and the click.
				switch(getComms().getCurrentCfg().getCameraViewer())
				{
					case Configuration.MODE_CAM_IN_APP:
				   		Intent intent = new Intent(v.getContext(),CameraMonitorActivity.class);
				 		startActivityForResult(intent, 0);
				 		break;
					case Configuration.MODE_CAM_BASIC:
						// Opens an external viewer app by package name, or its store page if it is
						// not installed.
						startApplication("com.rcreations.ipcamviewerBasic");
						break;
					case Configuration.MODE_CAM_PRO:
						startApplication("com.rcreations.WebCamViewerPaid");
						break;		
				}
		  	}
		});

		
		bt_control.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
				getComms().requestAllCommandStatus(); // fill in the home control status
				((ComfortApp)getApplicationContext()).soundClick();
		   		Intent intent = new Intent(v.getContext(),HomeControlGroupActivity.class);
		 		startActivityForResult(intent, 0);
		  	}
		});

		// -----Keypad buttons --------------
		for (int i = 0; i< buttons.length; i++)
		{
			keypadButtons[i] = (Button)findViewById(buttons[i]);
			// Indexes 0 to 9 get the digit listener; index 10, the hash key, gets the fixed KD1A
			// listener.
			if (i < 10) keypadButtons[i].setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					((ComfortApp)getApplicationContext()).soundClick();
					String label = ((Button)v).getText().toString();
					Logger.info("Key:",label);
					int digit = Integer.parseInt(label);
					// The digit is written as two hex digits, so key 7 sends KD07; 0 to 9 read the
					// same in hex and decimal.
					String keyCode = String.format("KD%02X", digit);
					getComms().sendCommand(keyCode);					
				}
			});
			else keypadButtons[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					((ComfortApp)getApplicationContext()).soundClick();
					getComms().sendCommand("KD1A");					
				}
			});
		}
		
		// -----Mode buttons --------------
		for (int i = 0; i< imageButtons.length; i++)
		{
			pictureButtons[i] = (ImageButton)findViewById(imageButtons[i]);
			switch(i)
			{
			case 0:pictureButtons[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					((ComfortApp)getApplicationContext()).soundClick();
					// On a local connection the mode key code is sent like a keypad press;
					// otherwise the mode command is sent with the user's password appended.
					if (getComms().useLocal) getComms().sendCommand("KD0D");
					else sendCommandWithPassword("M!01");
				}
			});
			break;
			case 1:pictureButtons[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					((ComfortApp)getApplicationContext()).soundClick();
					if (getComms().useLocal) getComms().sendCommand("KD0E");
					else sendCommandWithPassword("M!02");
				}
			});
			break;
			case 2:pictureButtons[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					((ComfortApp)getApplicationContext()).soundClick();					
					if (getComms().useLocal) getComms().sendCommand("KD0F");
					else sendCommandWithPassword("M!03");
				}
			});
			}
		}
		// -------------
		ImageButton btc = (ImageButton)findViewById(R.id.db_btconnection);
		btc.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((ComfortApp)getApplicationContext()).soundClick();
				logOutIfTheyReallyWantTo();
			}
		});

		showAlert();
		show_Sysname();
		Logger.info("DashboardActivity","start thread");
		if (myRefreshThread == null)
		{
			myRefreshThread = new Thread(new secondCountDownTimer());
			myRefreshThread.start();
		}
	}
	//=========================================================================
	private int image(int base, int val)
	{
		// Odd LED values show the lit image and even ones show off, so 1 and 3 are lit and 0 and 2
		// are off; a negative odd value gives -1 here and shows off.
		if (val%2 != 1) return R.drawable.off;
		else return base;
	}
	//=========================================================================
	// light up appropriate mode button
	private void showModes()
	{
		for (int i = 0; i< imageButtons.length; i++)
		{
			ImageButton ib = (ImageButton)findViewById(imageButtons[i]);
			// securityMode 0 tints no button; 1 to 3 tint away, night or day in half-transparent
			// cyan.
			if (getComms().securityMode-1 == i) ib.setColorFilter(Color.argb(127, 0, 255, 255));
			else ib.clearColorFilter();
		}
	}

	/**
	 * Swaps 2 and 3 and leaves 0 and 1 alone, so with image() a 2 or 3 alternates off and lit on
	 * each call while 0 stays off and 1 stays lit; values above 3 become 2 and then flash.
	 */
	int flash(int i)
	{
		if (i >= 2) 
			if (i == 2) return 3;
			else return 2;
		else return i;
	}
	//=========================================================================

	void flasher() 
	{
		// this actually turns the LEDs into flashing values
		for (int i = 0; i<4; i++)
		{
			// Writes back into the controller's shared LED array, so the flash state persists
			// until passMessage stores new LED values.
			getComms().LED[i] = flash(getComms().LED[i]);
		}

		show_LEDs();

		if (getComms().securityMode > 0 && getComms().securityMode <= imageButtons.length)
		{
			// securityMode is 1-based. Mode 1 flashes imageButtons[0] (away); a mode with no
			// button, such as 4 (Vacation), flashes none.
			ImageButton fButton = (ImageButton)findViewById(imageButtons[getComms().securityMode-1]);
			// Full-opacity grey and cyan alternate each tick, replacing the half-transparent tint
			// that showModes set.
			fButton.setColorFilter(flashing ? Color.argb(255, 127, 127, 127) : Color.argb(255, 0, 255, 255));
			flashing = !flashing;
		}
	}

	//=========================================================================
	void show_Sysname()
	{
		TextView sysName = (TextView)findViewById(R.id.db_tv_sysname);
		Configuration cfg = getComms().getCurrentCfg();
		sysName.setText(cfg.getName());
	}

	//=========================================================================
	void show_LEDs()
	{
		for (int i = 0; i < 4; i++)
		{
			ImageView iv = (ImageView)findViewById(LEDname[i]);
			switch (i)
			{
				case 0:
				case 2:iv.setImageResource(image(R.drawable.red_led, getComms().LED[i]));
						break;
				case 1:
				case 3:iv.setImageResource(image(R.drawable.green_led, getComms().LED[i]));
					break;
					
			}
		}
	}
	//=========================================================================
	private void showAlert() 
	{	
		CommunicationsController main =  getComms();
		if (main != null)
		{
			Logger.verbose("ShowAlert", main.db_AlarmString + (main.db_AlarmVisible == 0 ? " invisible " : " visible"));
			TextView tv = (TextView)findViewById(R.id.db_tv_alarm_msg);
			// db_AlarmVisible 0 hides the line; any other value shows it.
			tv.setVisibility(main.db_AlarmVisible == 0 ? View.INVISIBLE : View.VISIBLE);
			// A null string leaves the previous text in place.
			if (main.db_AlarmString != null) 
					tv.setText(main.db_AlarmString);
		}
	}
	// =================================================================
	void inoutTimer()
	{
		// Called from the UI thread
		String msg = "";
		// Three counters are tried in order: exit timeout, then entry timeout, then exit timer; a
		// counter below zero is idle and passes control to the next.
		int v = getComms().db_exit_timeout_value;
		msg = "Please Exit [";
		
		if (v < 0)
		{
			v = getComms().db_entry_timeout_value;
			msg = "Entry [";
			// The chosen counter is decremented even at 0, so it reaches -1 and is idle from the
			// next tick.
			if ( v >= 0) getComms().db_entry_timeout_value--;
			else
			{
				v = getComms().db_exit_timer_value;
				msg = "Exit Timer [";
				if ( v >= 0) getComms().db_exit_timer_value--;
			}
		}
		else getComms().db_exit_timeout_value--;
		
		// v is the value before the decrement. Example: an exit timeout of 2 shows Please Exit
		// [2], then [1], then the 0 tick clears the line, and later ticks find it at -1.
		if (v > 0)
		{
			counting = true;
			msg += v + "]";
			TextView tv = (TextView)findViewById(R.id.db_tv_alarm_msg);
			tv.setVisibility( View.VISIBLE);
     		tv.setText(msg);
     		Logger.info("InOutTimer",msg);
     		getComms().soundBell();
		}
		else if (v == 0 && counting)
		{
			counting = false;
			TextView tv = (TextView)findViewById(R.id.db_tv_alarm_msg);
			tv.setVisibility( View.VISIBLE);
     		tv.setText("");	
     		Logger.info("InOutTimer","Timer stopped");
			getComms().updateLEDs(); // the armed LED stops flashing with the exit delay
		}
	}
	// =================================================================
	void exitToMain()
	{
		// Caption LOGOUT makes AlertBox's OK button set result 69 and finish, so the screen that
		// started this one receives 69.
		StringPair message = new StringPair("LOGOUT","Connection was lost. PLease log in again.");
		if (i_am_active) AlertBox(message);
		else 
		{
			alertMsg = message;
			i_have_an_alert = true;
		}
	}
	//=========================================================================
	volatile boolean in_alert = false;
	void AlertBox(StringPair message)
	{
		String ab_caption = message.getP1();
		String ab_message = message.getP2();
		if (!in_alert)
		{
			in_alert = true; // stop alerts from re-entering the onLy alert box
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(ab_caption);  
			alert.setMessage(ab_message);  

			// Only caption LOGOUT closes the activity; any other alert just closes the dialog.
			if (ab_caption.equals("LOGOUT"))
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{ 
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						((ComfortApp)getApplicationContext()).soundClick();
						setResult(69);
						finish();
						in_alert = false;
					}
				});
			else
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{ 
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						((ComfortApp)getApplicationContext()).soundClick();
						in_alert = false;
					}
				});

			// Only OK closes the box, so in_alert is always cleared.
			alert.setCancelable(false);
			alert.show();
		}
	}

	// =================================================================
	// forwards comms events to the UI thread through the handler
	public void passMessage(String msg, String p1, String p2)
	{
		// M.obj carries p1 and p2 in every case, but only ALERT_BOX reads it.
		Message M = new Message();
		M.obj = new StringPair(p1, p2);		
		if (msg.equals("Online"))
		{
			// Only FALSE counts as going offline; any other Online value posts nothing.
			if (p1.equals("FALSE"))
			{
				Logger.verbose("Dashboard", "Offline");
				M.what = CONNECTION_CLOSED;
				dashboardUpdateHandler.sendMessage(M);
			}
		}
		else if (msg.equals("LED"))
		{
			for (int i = 0; i < 4; i++)
			{
				// Four values read from p1 are stored in the controller before posting, so
				// show_LEDs and flasher read them from there.
				getComms().LED[i] = getComms().getByteVal(p1, i);
			}
			M.what = UPDATE_LED;
			dashboardUpdateHandler.sendMessage(M);
			return;
		}
		else if (msg.equals("ALERT"))
		{
			M.what = ALERT_BOX;			
			dashboardUpdateHandler.sendMessage(M);
		}
		else if (msg.equals("MODE_BUTTON"))
		{
			// The mode is the first value read from p1; UPDATE_MODES then redraws the buttons and
			// sets flashing from it.
			getComms().securityMode = getComms().getByteVal(p1, 0);
			M.what = UPDATE_MODES;			
			dashboardUpdateHandler.sendMessage(M);
		}
		else if (msg.equalsIgnoreCase("TROUBLE"))
		{
			// These five status messages all just redraw the alarm line from the controller's
			// db_AlarmString and db_AlarmVisible; message names not listed here are ignored.
			M.what = SHOW_ALARM;			
			dashboardUpdateHandler.sendMessage(M);	
		}
		else if (msg.equalsIgnoreCase("LAST_ALARM"))
		{
			M.what = SHOW_ALARM;			
			dashboardUpdateHandler.sendMessage(M);	
		}
		else if (msg.equalsIgnoreCase("EXIT_TIMER"))
		{
			M.what = SHOW_ALARM;			
			dashboardUpdateHandler.sendMessage(M);	
		}
		else if (msg.equalsIgnoreCase("ENTRY_TIMER"))
		{
			M.what = SHOW_ALARM;			
			dashboardUpdateHandler.sendMessage(M);	
		}
		else if (msg.equalsIgnoreCase("STOP_TIMER"))
		{
			M.what = SHOW_ALARM;			
			dashboardUpdateHandler.sendMessage(M);	
		}
		else if (msg.equalsIgnoreCase("CONNECTION_CLOSED"))
		{
			Logger.verbose("Dashboard", "Connection closed");
			M.what = CONNECTION_CLOSED;
			dashboardUpdateHandler.sendMessage(M);
		}

	}
	// ==========================================================================
	class secondCountDownTimer implements Runnable
	{
		/**
		 * Posts ONE_SECOND_GONE at once and then about once a second until the thread is
		 * interrupted.
		 */
		public void run()
		{
			Logger.info("Dashboard", "secondCountdownTimer Started");
			while (!Thread.currentThread().isInterrupted()) 
			{
				Message M = new Message();
				M.what = ONE_SECOND_GONE;
				dashboardUpdateHandler.sendMessage(M);
				try
				{	
					// An interrupt during sleep clears the flag and throws, so the catch sets it
					// again for the loop test to see.
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					// restore the interrupted status
					Thread.currentThread().interrupt();
				}			
			}
			Logger.info("secondCountDownTimer", "EXIT");
		}
	}
}
