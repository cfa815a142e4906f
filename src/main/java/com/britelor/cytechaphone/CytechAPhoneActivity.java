/*
 * Drives the login screen of the app: it picks a connection profile, opens the link through the
 * shared CommunicationsController, sends the typed passcode, and opens DashboardActivity once the
 * controller reports the session online. The controller calls passMessage, which turns each named
 * event into a Message for comfortUpdateHandler, and the handler updates the views and the
 * connection icon. Profiles come either from ConfigurationListActivity or from this activity's
 * private preferences, and onPause writes the current profile back under the same keys. Once
 * online, a local JSON access file is parsed into zone, home-control, user, authorisation and
 * alarm lists held by the controller.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelor.cytechaphone.data.Authorisation;
import com.britelor.cytechaphone.data.AuthorisedUser;
import com.britelor.cytechaphone.data.CameraConfiguration;
import com.britelor.cytechaphone.data.ComfortArrayList;
import com.britelor.cytechaphone.data.Configuration;
import com.britelor.cytechaphone.data.HomeControlAppliance;
import com.britelor.cytechaphone.data.HomeControlApplianceCmd;
import com.britelor.cytechaphone.data.HomeControlGroup;
import com.britelor.cytechaphone.data.NonDetectorAlarm;
import com.britelor.cytechaphone.data.StringPair;
import com.britelor.cytechaphone.data.Zone;
import com.britelor.util.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CytechAPhoneActivity extends Activity implements MessageThumper {
	public static final String LOG_TAG = CytechAPhoneActivity.class.toString();
	/**
	 * Codes carried in Message.what from passMessage to comfortUpdateHandler; the two must use the
	 * same values.
	 */
	private final int ALERT = 1;
	private final int CONNECTION_STATUS = 2;
	private final int TRYING_TO_CONNECT = 3;
	private final int MANAGED_TO_CONNECT = 4;
	private final int NOW_ONLINE = 5;
	EditText etLoginCode;
	TextView tv;
	WebView webInfo;
	WebView webLogin;
	ImageView logoImage;

	/**
	 * True only between onStart or onRestart and onStop, so an Online event that arrives while the
	 * activity is stopped is ignored.
	 */
	boolean iAmRunning = false;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the thread
	 * constructing the activity, so events posted through passMessage change views on that thread
	 * and not on the caller's.
	 */
	Handler comfortUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Get the new system status
			String ca_p1 = ((StringPair) msg.obj).getP1();
			String ca_p2 = ((StringPair) msg.obj).getP2();
			// Every alert is shown first; the branches below only decide whether the icon is reset
			// as well.
			if (msg.what == ALERT) {
				AlertBox(ca_p1, ca_p2);
				// matches needs the whole caption to equal this text, case-sensitively, while the
				// later checks ignore case.
				if (ca_p1.matches("Cannot Connect")) {
					setConnectionIcon(false);
				} else {
					if (ca_p1.equalsIgnoreCase("Connection Closed")) {
						setConnectionIcon(false);
					} else {
						if (ca_p2.equalsIgnoreCase("invalid login - please retry")) {
							setConnectionIcon(false);
						} else {
							// setConnectionIcon(false) writes "NOT Connected", so the caption is
							// written afterwards to replace it; for "Connection Timeout" the
							// status line ends up reading "Connection Timeout".
							if (ca_p1.equalsIgnoreCase("Connection Timeout")) {
								setConnectionIcon(false);
								tv.setText(ca_p1);
							} else {
								if (ca_p1.equalsIgnoreCase("Unknown Host")) {
									setConnectionIcon(false);
									tv.setText(ca_p1);
								}
							}
						}
					}
				}
			} else {
				if (msg.what == CONNECTION_STATUS) {
					// The icon shows connected only when p1 is exactly "connected"; any other
					// value marks the link down.
					setConnectionIcon(ca_p1.matches("connected"));
				} else {
					// The send button stays disabled from a TRYING_TO_CONNECT event until a
					// MANAGED_TO_CONNECT event arrives.
					if (msg.what == TRYING_TO_CONNECT) {
						Button sendButton = (Button) findViewById(R.id.btSend);
						sendButton.setEnabled(false);
					} else {
						if (msg.what == MANAGED_TO_CONNECT) {
							Button sendButton = (Button) findViewById(R.id.btSend);
							sendButton.setEnabled(true);
						} else {

							// NOW_ONLINE counts as online only when p1 is exactly "TRUE".
							if (msg.what == NOW_ONLINE) {
								if (iAmRunning)
									OnceOnline(ca_p1.equals("TRUE"));
							}
						}
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	// this method is called once we have established who we are connected to
	void OnceOnline(boolean state) {
		String status = "Online =";
		if (state)
			status += "ON";
		else
			status += "OFF";

		Logger.verbose("ComfortActivity", status);
		// A false state is only logged; the access lists are rebuilt and the dashboard opened only
		// on success, and the dashboard's return comes back through onActivityResult.
		if (state) {
			// If we have managed to connect (and authorise), we update our
			// arrays (of zones, groups etc)
			populateAccessLists();
			// And move on to that great new activity...
			Intent intent = new Intent(this, DashboardActivity.class);
			startActivityForResult(intent, 0);
		}
  }
  
  /**
   * The callbacks below pass 0 on start and restart, 1 on resume, 2 on pause and 4 on stop.
   */
  void setActivityState(int state) {
    getComms().setCytechAPhoneActivityState(state);
  } 
  
  @Override
  protected void onStart() {
    iAmRunning = true;
    Logger.info("ComfortActivity","start");
    setActivityState(0);
    super.onStart();
  }     

  @Override
  protected void onRestart() {
    iAmRunning = true;
    Logger.info("ComfortActivity","restart");
    setActivityState(0);
    super.onRestart();
  }     
  
  @Override
  protected void onStop() {
    iAmRunning = false;
    Logger.info("ComfortActivity","stop");
    // Unregisters from the controller so no events reach a stopped activity; onResume registers it
    // again.
    getComms().removeActivity(this);
    setActivityState(4);
    super.onStop();
  }  

	@Override
	protected void onResume() {
		Logger.verbose("ComfortActivity", "Resume");
		getComms().addActivity(this);
		setActivityState(1);
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
	  // The connection is closed before the activity goes away, so leaving this screen ends the
	  // session.
	  getComms().closeConnection();
	  super.onBackPressed();
	  finish();	  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a first start the profile list came before any layout was set.
		if (tv == null) {
			// Only result code 42 passes the returned intent on; any other result shows the login
			// screen with the profile saved in preferences.
			showLoginScreen(resultCode == 42 ? data : null);
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Both the profile list and the dashboard are started with request code 0, so any return
		// here resets the icon and reconnects with either the returned or the saved profile.
		setConnectionIcon(false);
		if (resultCode == 42) {
			loadConfig(data);
		} else {
			loadConfig(null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The controller lives on the application object, so each call here reaches the same instance
	 * even when this activity is recreated.
	 */
	CommunicationsController getComms() {
		/* Nasty! Should really use a proper data model class to avoid this */
		ComfortApp main = (ComfortApp) this.getApplicationContext();
		return main.Comms;
	}

	@Override
	protected void onDestroy() {
		getComms().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Fixed-title variant used when the socket cannot be reopened; both buttons only play the
	 * click sound before the dialog closes.
	 */
	void AlertBox(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Error connecting");
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((ComfortApp) getApplicationContext()).soundClick();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((ComfortApp) getApplicationContext()).soundClick();
			}
		});
		alert.show();
	}

	/**
	 * Takes the profile from the intent only when its intent_source extra names
	 * ConfigurationListActivity, ignoring case; otherwise it rebuilds the profile from
	 * preferences, then stores it in the controller and opens the connection.
	 */
	void loadConfig(Intent intent) {
		try {
			Configuration cfg = new Configuration();
			if (intent != null && ConfigurationListActivity.class.getName().equalsIgnoreCase(intent.getStringExtra("intent_source"))) {
				Logger.verbose("CytechAPhone", "loading " + cfg.getName());
				cfg = (Configuration) intent.getSerializableExtra("current_cfg");
			} else {
				// Defaults when nothing is saved: id -1, null addresses and ports, an empty access
				// file name, internet mode and the in-app camera viewer.
				SharedPreferences preferences = getPreferences(MODE_PRIVATE);
				cfg.setId(preferences.getInt("cfg_id", -1));
				cfg.setName(preferences.getString("cfg_name", null));
				cfg.setInternetIP(preferences.getString("cfg_internetIP", null));
				cfg.setInternetPort(preferences.getString("cfg_internetPort", null));
				cfg.setLanIP(preferences.getString("cfg_lanIP", null));
				cfg.setLanPort(preferences.getString("cfg_lanPort", null));
				cfg.setAccessFilename(preferences.getString("cfg_accessFilename", ""));
				cfg.setConnectionMode(preferences.getInt("cfg_connectionMode", Configuration.MODE_INTERNET));
				cfg.setCameraViewer(preferences.getInt("cfg_cameraViewer", Configuration.MODE_CAM_IN_APP));

				// One camera entry per index from 0 to NUM_CAMS - 1, with empty strings and
				// inactive as defaults, matching the keys onPause writes.
				ArrayList<CameraConfiguration> camArray = new ArrayList<CameraConfiguration>(Configuration.NUM_CAMS);
				for (int i = 0; i < Configuration.NUM_CAMS; i++) {
					CameraConfiguration camConf = new CameraConfiguration(preferences.getString("cfg_cam_" + i + "_name", ""),
							preferences.getString("cfg_cam_" + i + "_internet", ""), preferences.getString("cfg_cam_" + i + "_lan", ""),
							preferences.getBoolean("cfg_cam_" + i + "_active", false));
					camArray.add(camConf);
				}
				cfg.setCameraConfigurations(camArray);
				Logger.verbose("CytechAPhone", "loading default " + cfg.getName());
			}

			// The controller must hold the profile before connecting, because populateAccessLists
			// later reads the access file name from it.
			getComms().setCurrentCfg(cfg);

			((TextView) findViewById(R.id.connectedname)).setText(cfg.getName());

			// Get our comms started
			getComms().initWithWebAndLocal(
					cfg.getLanIP() + ":" + cfg.getLanPort(),
					cfg.getInternetIP() + ":" + cfg.getInternetPort(),
					cfg.getConnectionMode() == Configuration.MODE_LAN);

			// When open returns false the status line keeps its previous text.
			if (getComms().open()) {
				tv.setText("Connecting...");
			}
		} catch (Exception e) {
			// Any failure while loading or connecting is only printed, leaving the screen in
			// whatever state it had reached.
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Require a fresh login
		getComms().loggedIn = false;
		// When config comes first, no layout is set and tv stays null until onActivityResult sets
		// up the login screen with the picked profile.
		if (getComms().shouldWeGoToConfig()) {
			// The picked profile returns through onActivityResult, which then builds the login
			// screen.
			Intent intent = new Intent(this, ConfigurationListActivity.class);
			startActivityForResult(intent, 0);
		} else {
			// The launching intent is passed on, so a profile from the list is used only if that
			// intent carries the intent_source extra.
			showLoginScreen(getIntent());
		}
	}

	/**
	 * Sets up the login screen and connects with the profile that cfgIntent or the preferences
	 * hold. On a first start it runs when the profile list answers.
	 */
	void showLoginScreen(Intent cfgIntent) {
		setContentView(R.layout.main);
		// onResume also calls addActivity, so the controller may be asked to register this
		// activity more than once.
		getComms().addActivity(this); // Setting ourselves up to receive passed messages
		etLoginCode = (EditText) findViewById(R.id.etLoginID);
		etLoginCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // no full-screen editor for the login code
		etLoginCode.setTypeface(Typeface.MONOSPACE);
		etLoginCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		etLoginCode.setTransformationMethod(PasswordTransformationMethod.getInstance()); // sets this to a password
		tv = (TextView) findViewById(R.id.connectionstatus);

		// loadConfig runs after tv is set because it writes the connecting status into it.
		loadConfig(cfgIntent);
		
		Button sendButton = (Button) findViewById(R.id.btSend);
		// Order matters here: the login sequence is started, the socket is reopened if needed, and
		// only then is the code read, cleared and sent.
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When this is clicked, we kick off the login sequence in
				// the comms
				getComms().startLoginSequence();

				((ComfortApp) getApplicationContext()).soundClick();
				// go and actually do it

				if (!getComms().connectionOpen) {
					Logger.debug("Comfort Activity", "need to reopen socket");
					// If the reopen fails the handler returns early, so the typed code stays in
					// the field and nothing is sent.
					if (!getComms().open()) {
						AlertBox("Cannot open connection to host");
						Logger.debug("Comfort Activity", "Cannot open connection");
						return;
					} else {
						Logger.debug("Comfort Activity", "connection reopened");
					}
				}
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(v.getWindowToken(), 0); // This leaves the entered data on the screen afyer send is pressed
				// so process the passcode here
				String lid = etLoginCode.getText().toString();
				// And clear the the field
				etLoginCode.setText("");
				// And send it off to be processed
				getComms().login(lid);
				// The result of the login arrives later as an Online or ALERT event through
				// passMessage.
				tv.setText("Logging in...");
			}
		});
		ImageButton connectionButton = (ImageButton) findViewById(R.id.btconnection);
		connectionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				etLoginCode.setText(""); // remove any entered passcode
				((ComfortApp) getApplicationContext()).soundClick();
				// The link is closed before the profile list opens; the choice returns through
				// onActivityResult, which reconnects.
				getComms().closeConnection();
				Intent intent = new Intent(v.getContext(), ConfigurationListActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// The info panel loads a page packaged in the app's assets, so it needs no network.
		webInfo = (WebView) findViewById(R.id.webLogin);
		webInfo.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webInfo.loadUrl("file:///android_asset/introdoc.htm");
	}

	/**
	 * Captioned variant used for ALERT events; both buttons only close the dialog.
	 */
	void AlertBox(String ab_caption, String ab_message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(ab_caption);
		alert.setMessage(ab_message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * Overwrites the status line as well as the icon, so callers that want other text must set it
	 * after this call.
	 */
	void setConnectionIcon(boolean connected) {
		ImageButton btComfortSystems = (ImageButton) findViewById(R.id.btconnection);
		if (connected) {
			btComfortSystems.setImageResource(R.drawable.wifi_55);
			tv.setText("Connected");
		} else {
			btComfortSystems.setImageResource(R.drawable.keyicon);
			tv.setText("NOT Connected");
		}
	}

	/**
	 * Called by the controller with an event name and two values; an unrecognised name is dropped
	 * without sending anything.
	 */
	public void passMessage(String msg, String p1, String p2) {
		Message message = new Message();
		message.obj = new StringPair(p1, p2);

		if (msg.equals("TRYING_TO_CONNECT")) {
			Logger.verbose("Comfort Activity", "Trying to connect " + p1);
			// A p1 of exactly "TRUE" means a connection attempt has started; any other value is
			// treated as the attempt having succeeded.
			if (p1.equals("TRUE")) {
				message.what = TRYING_TO_CONNECT;
			} else {
				message.what = MANAGED_TO_CONNECT;
			}
			comfortUpdateHandler.sendMessage(message);
		} else {
			if (msg.equals("Online")) {
				message.what = NOW_ONLINE;
				comfortUpdateHandler.sendMessage(message);
			} else {
				if (msg.equals("ALERT")) {
					message.what = ALERT;
					comfortUpdateHandler.sendMessage(message);
				} else {
					if (msg.equals("CONNECTION_STATUS")) {
						message.what = CONNECTION_STATUS;
						comfortUpdateHandler.sendMessage(message);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// These keys must stay in step with the ones loadConfig reads, or saved profiles will come
		// back with default values.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		Configuration cfg = getComms().getCurrentCfg();

		if (cfg != null) {
			editor.putInt("cfg_id", cfg.getId());
			editor.putString("cfg_name", cfg.getName());
			editor.putString("cfg_internetIP", cfg.getInternetIP());
			editor.putString("cfg_internetPort", cfg.getInternetPort());
			editor.putString("cfg_lanIP", cfg.getLanIP());
			editor.putString("cfg_lanPort", cfg.getLanPort());
			editor.putString("cfg_accessFilename", cfg.getAccessFilename());
			editor.putInt("cfg_connectionMode", cfg.getConnectionMode());
			editor.putInt("cfg_cameraViewer", cfg.getCameraViewer());
			ArrayList<CameraConfiguration> camArray = cfg.getCameraConfigurations();
			// Reads indices 0 to NUM_CAMS - 1, so the profile's camera list must hold at least
			// NUM_CAMS entries.
			for (int i = 0; i < Configuration.NUM_CAMS; i++) {
				CameraConfiguration camConf = camArray.get(i);
				editor.putString("cfg_cam_" + i + "_name", camConf.getName());
				editor.putString("cfg_cam_" + i + "_internet", camConf.getInternetConnStr());
				editor.putString("cfg_cam_" + i + "_lan", camConf.getLanConnStr());
				editor.putBoolean("cfg_cam_" + i + "_active", camConf.getActive());
			}
			// commit writes synchronously, so the profile is stored before the activity can be
			// stopped.
			editor.commit();
		}

		Logger.verbose("ComfortActivity", "Pause");
		// Reported after the preferences are saved, which also happens when the dashboard is
		// opened on top.
		setActivityState(2);
	}

	/**
	 * Keys of the arrays expected inside the "plist" object of the access file.
	 */
	public static final String HOME_CTRL_ARR = "homeControl";
	public static final String ZONE_ARR = "zoneArray";
	public static final String AUTH_ARR = "AUTH_ARR";
	public static final String AT_ARR = "AT_ARR";
	public static final String NDA_ARR = "NDA_ARR";

	/**
	 * Gives the controller fresh empty lists, so lists that a failed parse never reaches are left
	 * empty instead of keeping a previous profile's entries.
	 */
	private void clearStuff() {
		ComfortArrayList<Zone> zones = new ComfortArrayList<Zone>();
		ComfortArrayList<HomeControlGroup> groups = new ComfortArrayList<HomeControlGroup>();
		ComfortArrayList<AuthorisedUser> authorisedUsers = new ComfortArrayList<AuthorisedUser>();
		ComfortArrayList<Authorisation> authorisations = new ComfortArrayList<Authorisation>();
		ComfortArrayList<NonDetectorAlarm> ndaList = new ComfortArrayList<NonDetectorAlarm>();
		// clear these so we do not get the items repeating them selves
		zones.clear();
		groups.clear();
		authorisedUsers.clear();
		authorisations.clear();
		ndaList.clear();

		getComms().setZones(zones);
		getComms().setAuthorisations(authorisations);
		getComms().setAuthorisedUsers(authorisedUsers);
		getComms().setHomeControlGroups(groups);
		getComms().setNonDetectorAlarms(ndaList);
	}

	private void populateAccessLists() {
		try {
			// Clearing comes first so that an error part way through leaves only the lists parsed
			// before it filled in.
			clearStuff();
			// Only the first line of the access file is read, so the whole JSON must sit on one
			// line. An empty file is reported like one that does not parse.
			FileInputStream fIn = openFileInput(getComms().getCurrentCfg().getAccessFilename());
			BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
			// readLine returns null for an empty file, which the next line turns into a
			// JSONException.
			String content = br.readLine();
			br.close();
			fIn.close();
			if (content == null) throw new JSONException("Empty access file");
			// The top-level object must contain a "plist" object, or parsing stops here with all
			// lists still empty.
			JSONObject root = new JSONObject(content).getJSONObject("plist");

			// Filled in this order; a missing key in one array stops the later ones, which stay
			// empty.
			populateZoneList(root.getJSONArray(ZONE_ARR));
			populateHomeControlList(root.getJSONArray(HOME_CTRL_ARR));
			populateAuthList(root.getJSONArray(AUTH_ARR));
			populateATList(root.getJSONArray(AT_ARR));
			populateNDAList(root.getJSONArray(NDA_ARR));
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void populateZoneList(JSONArray jsonZones) throws JSONException {
		ComfortArrayList<Zone> zones = new ComfortArrayList<Zone>();

		for (int i = 0; i < jsonZones.length(); i++) {
			JSONObject o = jsonZones.getJSONObject(i);

			// Every zone starts in the "WAITING" state until the panel reports it.
			zones.add(new Zone(o.getInt("ZONE_NUMBER"), o.getString("ZONE_NAME"), "WAITING"));
		}

		getComms().setZones(zones);
	}

	/**
	 * Builds a three-level tree of groups, appliances and commands, creating new lists for each
	 * parent so no appliance or command list is shared.
	 */
	private void populateHomeControlList(JSONArray jsonHCGrps) throws JSONException {
		ComfortArrayList<HomeControlAppliance> appliances;
		ComfortArrayList<HomeControlApplianceCmd> commands;
		ComfortArrayList<HomeControlGroup> groups = new ComfortArrayList<HomeControlGroup>();
		JSONArray jsonHCAppls;
		JSONArray jsonHCCmds;

		for (int i = 0; i < jsonHCGrps.length(); i++) {
			JSONObject o = jsonHCGrps.getJSONObject(i);
			jsonHCAppls = o.getJSONArray("HCG_APP_ARRAY");

			appliances = new ComfortArrayList<HomeControlAppliance>();
			for (int j = 0; j < jsonHCAppls.length(); j++) {
				JSONObject p = jsonHCAppls.getJSONObject(j);
				jsonHCCmds = p.getJSONArray("HCA_CMD_ARRAY");

				commands = new ComfortArrayList<HomeControlApplianceCmd>();
				for (int k = 0; k < jsonHCCmds.length(); k++) {
					JSONObject q = jsonHCCmds.getJSONObject(k);
					commands.add(new HomeControlApplianceCmd(q.getInt("HCC_NUMBER"), q.getString("HCC_NAME"), "None"));
				}
				String hcaFeedback = p.getString("HCA_FEEDBACK");
				// Appliances start as "WAITING" and commands and groups as "None"; the appliance
				// feedback text is copied from the file unchanged.
				appliances.add(new HomeControlAppliance(p.getInt("HCA_NUMBER"), p.getString("HCA_NAME"), "WAITING", hcaFeedback, commands));
			}
			groups.add(new HomeControlGroup(o.getInt("HCG_NUMBER"), o.getString("HCG_NAME"), "None", appliances));
		}

		getComms().setHomeControlGroups(groups);
	}

	/**
	 * Reads the same AT_NUMBER and AT_NAME keys as populateATList, but from the AUTH_ARR array.
	 */
	private void populateAuthList(JSONArray jsonAuthList) throws JSONException {
		ComfortArrayList<AuthorisedUser> authorisedUsers = new ComfortArrayList<AuthorisedUser>();

		for (int i = 0; i < jsonAuthList.length(); i++) {
			JSONObject o = jsonAuthList.getJSONObject(i);

			authorisedUsers.add(new AuthorisedUser(o.getInt("AT_NUMBER"), o.getString("AT_NAME")));
		}

		getComms().setAuthorisedUsers(authorisedUsers);
	}

	/**
	 * Fills the controller's authorisation list from AT_ARR; a missing key in any entry throws and
	 * leaves the alarm list empty.
	 */
	private void populateATList(JSONArray jsonAlertList) throws JSONException {
		ComfortArrayList<Authorisation> authorisations = new ComfortArrayList<Authorisation>();

		for (int i = 0; i < jsonAlertList.length(); i++) {
			JSONObject o = jsonAlertList.getJSONObject(i);

			authorisations.add(new Authorisation(o.getInt("AT_NUMBER"), o.getString("AT_NAME")));
		}

		getComms().setAuthorisations(authorisations);
	}

	private void populateNDAList(JSONArray jsonNDAList) throws JSONException {
		ComfortArrayList<NonDetectorAlarm> ndaList = new ComfortArrayList<NonDetectorAlarm>();

		for (int i = 0; i < jsonNDAList.length(); i++) {
			JSONObject o = jsonNDAList.getJSONObject(i);

			// Each non-detector alarm keeps its alarm type name from the file next to its number
			// and name.
			ndaList.add(new NonDetectorAlarm(o.getInt("NDA_NUMBER"), o.getString("NDA_NAME"), o.getString("NDA_AL_TYPE_NAME")));
		}

		getComms().setNonDetectorAlarms(ndaList);
	}
}
