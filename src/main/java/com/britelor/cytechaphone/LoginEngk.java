/*
 * Drives the login screen. On creation it loads a connection profile, either from an intent
 * returned by SetupEngk or from this activity's private preferences, gives it to the shared
 * CommunicationsController and opens the connection. The controller reports progress through
 * passMessage, which wraps each report in a Message and posts it to comfortUpdateHandler, so the
 * status text and the login button are updated on the main thread. Login goes through a passcode
 * dialog, or happens at once for a local LAN profile with a stored passcode. When an "Online"
 * report with value TRUE arrives while the activity is started, the access lists are loaded from a
 * JSON file into the controller and ControlCenterEngk replaces this screen.
 */
package com.britelor.cytechaphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.britelor.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageThumper so that the controller, which it joins in onStart and onResume, can
 * push status reports to it.
 */
public class LoginEngk extends Activity implements MessageThumper {
	/**
	 * Keys of the five arrays inside the "plist" object of the access file, read by
	 * populateAccessLists.
	 */
	public static final String AUTH_ARR = "AUTH_ARR";
	public static final String AT_ARR = "AT_ARR";
	public static final String NDA_ARR = "NDA_ARR";
	public static final String HOME_CTRL_ARR = "homeControl";
	public static final String ZONE_ARR = "zoneArray";
	/**
	 * Values for Message.what, set in passMessage and dispatched in comfortUpdateHandler.
	 */
	final private int ALERT = 1;
	final private int CONNECTION_STATUS = 2;
	final private int TRYING_TO_CONNECT = 3;
	final private int MANAGED_TO_CONNECT = 4;
    final private int NOW_ONLINE = 5;
    private static final String CLASS_NAME = LoginEngk.class.getName();
    
	TextView textViewConnStatus;
	Button buttonLogin;
	Button buttonSetup;
	/**
	 * True from onStart or onRestart until onStop; it gates NOW_ONLINE so a stopped activity does
	 * not launch the control center.
	 */
	boolean iAmRunning = false;
	/**
	 * Set by onPause when it closed a connection that had not logged in, so that onStart reopens
	 * it once.
	 */
	boolean backgroundRun = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_engk);
		
		textViewConnStatus = (TextView) findViewById(R.id.tv_connStatus);
		buttonLogin = (Button) findViewById(R.id.bt_login);
		buttonSetup = (Button) findViewById(R.id.bt_setup);
		
		Logger.debug("Debug logout", "Oncreate triggered");
        Logger.verbose("LandingPageActivity", "Create");
        // Clears the controller's logged-in flag before the profile is loaded and the connection
        // opened.
        getComms().loggedIn = false;
        
        loadConfig(getIntent());
        
        
        
        buttonLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoginDialog();
				
			}
		});
        
        buttonSetup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setup closes the connection first and disables login; the setup result comes
				// back through onActivityResult.
				getComms().closeConnection();
                setConnectionState(false, "NOT connected");

                Intent intent = new Intent(v.getContext(), SetupEngk.class);
                startActivityForResult(intent, 0);
				
			}
		});

	}

	private void showLoginDialog() {
		// All three conditions must hold for auto-login: for example, LAN mode with passcode
		// "1234" and a local LAN IP logs in without a dialog, while any failing condition shows
		// the dialog. This path does not check or reopen the connection, unlike the dialog's OK
		// button.
		if(getComms().getCurrentCfg().getConnectionMode() == Configuration.MODE_LAN
				&& !isEmptyPasscode(getComms().getCurrentCfg().getPasscode()) 
				&& NetworkUtil.isLocalAddress(getComms().getCurrentCfg().getLanIP())) {
			// forced auto login if local connection and have passcode under settings
			String passcode = getComms().getCurrentCfg().getPasscode();
            getComms().startLoginSequence();
            getComms().login(passcode);
		}
		else {
			// display dialog for user to key in passcode
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Please key in your pass code to logon.");
	        builder.setMessage("Passcode");

	        // Numeric-only input, masked like a password.
	        final EditText etPassCode = new EditText(this);
	        etPassCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	        etPassCode.setTypeface(Typeface.MONOSPACE);
	        etPassCode.setInputType(InputType.TYPE_CLASS_NUMBER);
	        etPassCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        builder.setView(etPassCode);

	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// The login sequence is started before the socket check, so a failed reopen
	            	// returns after the alert without calling login.
	            	getComms().startLoginSequence();
	            	((ComfortApp) getApplicationContext()).soundClick();

	            	if(!getComms().connectionOpen) {
	        			Logger.debug("Landing page", "need to reopen socket");
	        			if(getComms().open()) {
	        				Logger.debug("Comfort Activity", "connection reopened");
	        			}
	        			else {
	        				AlertBox("Oops, something has went wrong", "Unable connect to your COMFORT.");
	        				return;
	        			}
	        		}
	            	
	                String value = etPassCode.getText().toString();
	                getComms().login(value);
	                // Hides the soft keyboard once the passcode has been sent.
	                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	            }
	        });

	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	            }
	        });
	        
	        AlertDialog dialog = builder.create();
	        // The dialog closes only through its own buttons, never by back or an outside tap.
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
		}
	}

	private boolean isEmptyPasscode(String passcode) {
		// Whitespace-only counts as empty, e.g. "  " gives true.
		return passcode == null || passcode.trim().length() == 0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}
	
	@SuppressLint("HandlerLeak")
    Handler comfortUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.info(CLASS_NAME, "Message handling.");
            // obj is always the StringPair built in passMessage: p1 is the value and p2 the
            // detail.
            String ca_p1 = ((StringPair) msg.obj).getP1();
            String ca_p2 = ((StringPair) msg.obj).getP2();
            Logger.debug("Login msg at Landing page", ca_p1);
            Logger.debug("Login msg at Landing page", ca_p2);
            if(msg.what == ALERT) {
                // The alert is always shown; the checks below only choose the status line.
                AlertBox(ca_p1,ca_p2);
                // matches needs the whole string to equal "Cannot Connect", case-sensitively,
                // unlike the equalsIgnoreCase checks that follow.
                if (ca_p1.matches("Cannot Connect")) {
                    setConnectionState(false,"Unable to connect to COMFORT");
                }
                else if (ca_p1.equalsIgnoreCase("Connection Closed")) {
                    setConnectionState(false,"Connection closed");
                }
                else if (ca_p2.equalsIgnoreCase("Unable to login, please check that you have entered correct passcode.")) {
                    setConnectionState(false, "");
                    getComms().open();
                }
                else if (ca_p1.equalsIgnoreCase("Connection Timeout") || ca_p1.equalsIgnoreCase("Unknown Host")) {
                    setConnectionState(false,"Unable to connect to COMFORT");
                }
            }else if(msg.what == CONNECTION_STATUS) {
                // Only the exact text "connected" counts as connected; any other value shows "Not
                // connected".
                boolean connection = ca_p1.matches("connected");
                setConnectionState(connection,(connection?"Connected":"Not connected"));
            }else if (msg.what == TRYING_TO_CONNECT) {
                Logger.debug("Debug login msg","Here-Trying to connect");
                setConnectionState(false,"Connecting...");
            }else if (msg.what == MANAGED_TO_CONNECT) {
                setConnectionState(true,"Connected");
            }else if (msg.what == NOW_ONLINE) {
                // Ignored after onStop; only the exact value "TRUE" passes true, and false does
                // nothing in OnceOnline.
                if(iAmRunning)
    				OnceOnline(ca_p1.equals("TRUE"));
            }
            super.handleMessage(msg);
        }
    };
    void OnceOnline(boolean mStatus)
    {
    	
    	// The access lists are loaded before the control center starts so it finds them in the
    	// controller; finish removes the login screen from the back stack.
    	if (mStatus) {
    		populateAccessLists();
    		
    		
    		 Intent intent = new Intent(LoginEngk.this, ControlCenterEngk.class);
				startActivity(intent);
				finish();
    	}
    }

    /**
     * A null intent, or one not tagged as coming from SetupEngk, rebuilds the profile from
     * preferences; a tagged intent supplies the profile and saves it to preferences for later
     * starts.
     */
    void loadConfig(Intent argIntent) {
        Configuration cfg = null;
        SharedPreferences prefs = null;

        try {


            // The source is taken from the "intent_source" extra compared, ignoring case, with
            // SetupEngk's class name.
            if(argIntent != null && SetupEngk.class.getName().equalsIgnoreCase(argIntent.getStringExtra("intent_source"))) {
                // Null is possible if the extra is missing.
                cfg = (Configuration) argIntent.getSerializableExtra("current_cfg");

                // persist these configuration values
                prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Without a profile extra nothing is saved.
                if(cfg != null) {
                    editor.putInt("cfg_id", cfg.getId());
                    editor.putString("cfg_name", cfg.getName());
                    editor.putString("cfg_internetIP", cfg.getInternetIP());
                    editor.putString("cfg_internetPort", cfg.getInternetPort());
                    editor.putString("cfg_lanIP", cfg.getLanIP());
                    editor.putString("cfg_lanPort", cfg.getLanPort());
                    editor.putString("cfg_passcode", cfg.getPasscode());
                    editor.putString("cfg_accessFilename", cfg.getAccessFilename());
                    editor.putInt("cfg_connectionMode", cfg.getConnectionMode());
                    editor.putInt("cfg_cameraViewer", cfg.getCameraViewer());

                    ArrayList<CameraConfiguration> camList = cfg.getCameraConfigurations();
                    CameraConfiguration camConf;
                    // One set of keys is written per camera index, so camList needs at least
                    // NUM_CAMS entries; a shorter list makes get throw, the catch at the end
                    // swallows it, and the profile is neither saved nor applied.
                    for (int i = 0; i < Configuration.NUM_CAMS; i++) {
                        camConf = camList.get(i);
                        // Index 0 gives keys such as "cfg_cam_0_name" and "cfg_cam_0_lan",
                        // matching the reads in the else branch.
                        editor.putString("cfg_cam_" + i + "_name", camConf.getName());
                        editor.putString("cfg_cam_" + i + "_internet", camConf.getInternetConnStr());
                        editor.putString("cfg_cam_" + i + "_remotePort", camConf.getRemotePort());
                        editor.putString("cfg_cam_" + i + "_lan", camConf.getLanConnStr());
                        editor.putString("cfg_cam_" + i + "_localPort", camConf.getLocalPort());
                        editor.putString("cfg_cam_" + i + "_brand", camConf.getBrand());
                        editor.putString("cfg_cam_" + i + "_model", camConf.getModel());
                        editor.putString("cfg_cam_" + i + "_userName", camConf.getUserName());
                        editor.putString("cfg_cam_" + i + "_password", camConf.getPassword());
                        editor.putBoolean("cfg_cam_" + i + "_sameAsMainConfig", camConf.isSameAsMainConfig());
                    }

                    // commit writes synchronously, so the values are stored before the connection
                    // is set up.
                    editor.commit();
                }

                Logger.debug("Setup", "Loading config from intent....");
                Logger.debug("Setup", "Camera 1 name: " + cfg.getCameraConfigurations().get(0).getName());

            }
            else {
                prefs = getPreferences(MODE_PRIVATE);

                // Defaults for a missing key: id -1; name, addresses, ports and passcode null;
                // access filename ""; the in-app camera viewer; internet mode. A first run
                // therefore yields an internet profile with null addresses.
                cfg = new Configuration();
                cfg.setId(prefs.getInt("cfg_id", -1));
                cfg.setName(prefs.getString("cfg_name", null));
                cfg.setInternetIP(prefs.getString("cfg_internetIP", null));
                cfg.setInternetPort(prefs.getString("cfg_internetPort", null));
                cfg.setLanIP(prefs.getString("cfg_lanIP", null));
                cfg.setLanPort(prefs.getString("cfg_lanPort", null));
                cfg.setPasscode(prefs.getString("cfg_passcode", null));
                cfg.setAccessFilename(prefs.getString("cfg_accessFilename", ""));
                cfg.setCameraViewer(prefs.getInt("cfg_cameraViewer", Configuration.MODE_CAM_IN_APP));
                cfg.setConnectionMode(prefs.getInt("cfg_connectionMode", Configuration.MODE_INTERNET));

                ArrayList<CameraConfiguration> camArray = new ArrayList<CameraConfiguration>(Configuration.NUM_CAMS);
                CameraConfiguration camConf;
                for (int i = 0; i < Configuration.NUM_CAMS; i++) {
                    // Missing camera keys become empty strings, and sameAsMainConfig defaults to
                    // true.
                    camConf = new CameraConfiguration(
                        prefs.getString("cfg_cam_" + i + "_name", ""),
                        prefs.getString("cfg_cam_" + i + "_internet", ""),
                        prefs.getString("cfg_cam_" + i + "_remotePort", ""),
                        prefs.getString("cfg_cam_" + i + "_lan", ""),
                        prefs.getString("cfg_cam_" + i + "_localPort", ""),
                        prefs.getString("cfg_cam_" + i + "_brand", ""),
                        prefs.getString("cfg_cam_" + i + "_model", ""),
                        prefs.getString("cfg_cam_" + i + "_userName", ""),
                        prefs.getString("cfg_cam_" + i + "_password", ""),
                        prefs.getBoolean("cfg_cam_" + i + "_sameAsMainConfig", true)
                    );
                    camArray.add(camConf);
                }
                cfg.setCameraConfigurations(camArray);
            }

            // The controller gets the profile before the label, the addresses and open use it.
            getComms().setCurrentCfg(cfg);

            //display connected profile name
            String textToDisplay = "Connected using profile: [ProfileName] @ [InterfaceName]";
            // A profile without a name shows an empty name.
            textToDisplay = textToDisplay.replace("[ProfileName]", cfg.getName() == null ? "" : cfg.getName());
            // Any mode other than MODE_INTERNET shows "Local"; for example, a profile named "Home"
            // in LAN mode shows "Connected using profile: Home @ Local".
            textToDisplay = textToDisplay.replace("[InterfaceName]", cfg.getConnectionMode() == Configuration.MODE_INTERNET ? "Remote" : "Local");
            ((TextView) findViewById(R.id.tv_connectUsingProfile)).setText(textToDisplay);

            // Addresses are passed as "ip:port", and a null part becomes the text "null", e.g.
            // "null:null". The flag is true only in LAN mode.
            getComms().initWithWebAndLocal(cfg.getLanIP() + ":" + cfg.getLanPort(), cfg.getInternetIP() + ":" + cfg.getInternetPort(), cfg.getConnectionMode() == Configuration.MODE_LAN);
            getComms().open();
        }
        catch (Exception e) {
            // Any failure in loading, saving or opening is only printed; the screen keeps its
            // earlier state.
            e.printStackTrace();
        }
    }

    /**
     * Both branches set the status text; they differ only in whether login is enabled.
     */
    void setConnectionState(boolean argConnected, String argStateMsg) {

        Logger.debug("State Msg", "Connected? " + argConnected + "; StateMsg? " + argStateMsg);
        if(argConnected) {
            textViewConnStatus.setText(argStateMsg);
            buttonLogin.setEnabled(true);
        }
        else {
            textViewConnStatus.setText(argStateMsg);
            buttonLogin.setEnabled(false);
        }
    }
    /**
     * Gives the controller fresh empty lists for zones, users, authorisations, home control groups
     * and non-detector alarms, so no list from an earlier profile survives a failed load.
     */
    private void clearStuff() {

        ComfortArrayList<Zone> zones = new ComfortArrayList<Zone>();
        ComfortArrayList<HomeControlGroup> homeControlGroups = new ComfortArrayList<HomeControlGroup>();
        ComfortArrayList<AuthorisedUser> authorisedUsers = new ComfortArrayList<AuthorisedUser>();
        ComfortArrayList<Authorisation> authorisations = new ComfortArrayList<Authorisation>();
        ComfortArrayList<NonDetectorAlarm> nonDetectorAlarms = new ComfortArrayList<NonDetectorAlarm>();

        zones.clear();
        homeControlGroups.clear();
        authorisedUsers.clear();
        authorisations.clear();
        nonDetectorAlarms.clear();

        getComms().setZones(zones);
        getComms().setAuthorisations(authorisations);
        getComms().setAuthorisedUsers(authorisedUsers);
        getComms().setHomeControlGroups(homeControlGroups);
        getComms().setNonDetectorAlarms(nonDetectorAlarms);
    }
    
    private void populateAccessLists() {
        try {
            // Clearing first means a failure partway leaves every list not yet parsed empty.
            clearStuff();

            // Reads from app-private storage under the profile's access filename.
            FileInputStream fIn = openFileInput(getComms().getCurrentCfg().getAccessFilename());
            BufferedReader br = new BufferedReader(new InputStreamReader(fIn));

            // Only the first line is read, so the whole JSON document must sit on one line. An
            // empty file is reported like one that does not parse.
            String liner = br.readLine();

            br.close();
            fIn.close();
            // readLine gives null only for an empty file, which is then handled like bad JSON.
            if (liner == null) throw new JSONException("Empty access file");

            JSONObject root = new JSONObject(liner);

            // Expects {"plist": {...}} holding all five arrays; a missing key throws
            // JSONException.
            root = root.getJSONObject("plist");

            // Each setter runs as soon as its array parses, so with a failure in the home control
            // array, zones are set and the three lists after it stay empty.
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

    private void populateZoneList(JSONArray argJsonZones) throws JSONException {
        ComfortArrayList<Zone> zones = new ComfortArrayList<Zone>();
        for (int i=0; i < argJsonZones.length(); i++) {
            JSONObject o = argJsonZones.getJSONObject(i);
            // Every zone starts with status "WAITING".
            zones.add(new Zone(o.getInt("ZONE_NUMBER"), o.getString("ZONE_NAME"), "WAITING"));
        }

        getComms().setZones(zones);
    }

    /**
     * Builds three levels: groups, their appliances under "HCG_APP_ARRAY", and each appliance's
     * commands under "HCA_CMD_ARRAY"; any missing key at any level aborts the whole list.
     */
    private void populateHomeControlList(JSONArray argJsonHCGrps) throws JSONException {
        ComfortArrayList<HomeControlGroup> groups = new ComfortArrayList<HomeControlGroup>();
        ComfortArrayList<HomeControlAppliance> appliances;
        ComfortArrayList<HomeControlApplianceCmd> commands;
        String hcaFeedback;
        for (int i=0; i < argJsonHCGrps.length(); i++) {
            JSONObject o = argJsonHCGrps.getJSONObject(i);
            JSONArray jsonHCAppls = o.getJSONArray("HCG_APP_ARRAY");
            appliances = new ComfortArrayList<HomeControlAppliance>();
            for (int j=0; j < jsonHCAppls.length(); j++) {
                JSONObject p = jsonHCAppls.getJSONObject(j);
                JSONArray jsonHCCmds = p.getJSONArray("HCA_CMD_ARRAY");
                commands = new ComfortArrayList<HomeControlApplianceCmd>();
                for (int k=0; k < jsonHCCmds.length(); k++) {
                    JSONObject q = jsonHCCmds.getJSONObject(k);
                    // Each command starts with status "None".
                    commands.add(new HomeControlApplianceCmd(q.getInt("HCC_NUMBER") ,q.getString("HCC_NAME"), "None"));
                }
                // Feedback is read after the commands and is required on every appliance.
                hcaFeedback = p.getString("HCA_FEEDBACK");

                appliances.add(new HomeControlAppliance(p.getInt("HCA_NUMBER"), p.getString("HCA_NAME"), "WAITING", hcaFeedback, commands));
            }
            // Groups start with status "None", appliances with "WAITING".
            groups.add(new HomeControlGroup(o.getInt("HCG_NUMBER"), o.getString("HCG_NAME"), "None", appliances));
        }

        getComms().setHomeControlGroups(groups);
    }

    /**
     * Fills the authorised users from AUTH_ARR, reading the same AT_NUMBER and AT_NAME keys that
     * populateATList reads from AT_ARR.
     */
    private void populateAuthList(JSONArray argJsonAuthList) throws JSONException {
        ComfortArrayList<AuthorisedUser> authorisedUsers = new ComfortArrayList<AuthorisedUser>();
        for (int i=0; i < argJsonAuthList.length(); i++) {
            JSONObject o = argJsonAuthList.getJSONObject(i);
            authorisedUsers.add(new AuthorisedUser(o.getInt("AT_NUMBER"), o.getString("AT_NAME")));
        }

        getComms().setAuthorisedUsers(authorisedUsers);
    }

    private void populateATList(JSONArray argJsonAlertList) throws JSONException {
        ComfortArrayList<Authorisation> authorisations = new ComfortArrayList<Authorisation>();
        for (int i=0; i < argJsonAlertList.length(); i++) {
            JSONObject o = argJsonAlertList.getJSONObject(i);
            authorisations.add(new Authorisation(o.getInt("AT_NUMBER"), o.getString("AT_NAME")));
        }

        getComms().setAuthorisations(authorisations);
    }

    private void populateNDAList(JSONArray argJsonNDAList) throws JSONException {
        ComfortArrayList<NonDetectorAlarm> nonDetectorAlarms = new ComfortArrayList<NonDetectorAlarm>();
        for (int i=0; i < argJsonNDAList.length(); i++) {
            JSONObject o = argJsonNDAList.getJSONObject(i);
            // Each alarm also needs its alarm type name, NDA_AL_TYPE_NAME.
            nonDetectorAlarms.add(new NonDetectorAlarm(o.getInt("NDA_NUMBER"), o.getString("NDA_NAME"), o.getString("NDA_AL_TYPE_NAME")));
        }

        getComms().setNonDetectorAlarms(nonDetectorAlarms);
    }


    /**
     * Both buttons only close the dialog; back and outside taps are ignored.
     */
    void AlertBox(String ab_caption,String ab_message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ab_caption);
        builder.setMessage(ab_message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	
        dialog.show();

    }
    
    /**
     * The controller lives on the application object, not on this activity, so every call here
     * reaches the same instance.
     */
    CommunicationsController getComms() {
        ComfortApp main = (ComfortApp)getApplicationContext();
        return main.Comms;
    }
    

	/**
	 * The states sent are 0 on start and restart, 1 on resume, 2 on pause and 4 on stop.
	 */
	void setActivityState(int state) {
		getComms().setCytechAPhoneActivityState(state);
	}

	@Override
	protected void onStart() {
		iAmRunning = true;
		Logger.info("ComfortActivity", "start");

        getComms().addActivity(this);
		setActivityState(0);

		// Reopens only after a pause that closed an unauthenticated connection, and only when the
		// controller has a non-blank address.
		if (backgroundRun==true) {
			backgroundRun=false;
			if(getComms().getAddressToUse()!=null && getComms().getAddressToUse().trim().length()!=0) {
				getComms().open();
			}
		}
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		iAmRunning=true;
		Logger.info("ComfortActivity", "restart");
		setActivityState(0);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		iAmRunning=false;
		Logger.info("ComfortActivity", "stop");

        // Leaves the controller's activity set, so after this no status reports reach this screen
        // until onStart adds it again.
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
	protected void onDestroy() {
		Logger.debug("Landing Page", "OnDestroy");
		getComms().removeActivity(this);
		super.onDestroy();
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onBackPressed() {
		Logger.verbose("Comfort", "OnBackPressed");
		// Back goes to the home screen instead of finishing; super is not called, so this activity
		// stays alive.
		Intent close = new Intent(Intent.ACTION_MAIN);
	    close.addCategory(Intent.CATEGORY_HOME);
	    close.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(close);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // A logged-in session keeps its connection; otherwise it is closed and flagged for
        // reopening in onStart.
        if(getComms().isLoggedIn() == false) {
            Logger.debug("LandingPageActivity", "Closing connection");
            getComms().closeConnection();

            backgroundRun=true;
        }
        Logger.verbose("LandingPageActivity", "Pause");
        getComms().setCytechAPhoneActivityState(2);
    }
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 Logger.debug("Intent", "OnactivityResult()");
	    	// A result of 0, which is also RESULT_CANCELED, reloads nothing, so the connection
	    	// closed when setup started stays closed.
	    	if (resultCode == 0) {
	    		// logout
	    		Logger.debug("Debug logout", "Logout.");
	    		
	    	}
	    	else if(resultCode == 42) {
	    		// 42 takes the profile from the returned intent; any other code reloads it from
	    		// preferences.
	    		loadConfig(data);
	    	}
	    	else {
	    		loadConfig(null);
	    	}
	        super.onActivityResult(requestCode, resultCode, data);
	    }

	@Override
	public void passMessage(String msg, String value, String detail) {
		Logger.info(CLASS_NAME, "Sending message.");
		
		Message message = new Message();
    	message.obj = new StringPair (value,detail);
    	
		if(msg.equals("TRYING_TO_CONNECT")){
        	Logger.verbose("LoginPage","Trying to connect "+value);
        	// "TRUE" means an attempt has started; any other value is treated as connected.
        	if(value.equals("TRUE")){
        		message.what = TRYING_TO_CONNECT;
        	} else {
        		message.what = MANAGED_TO_CONNECT;
        	}
            comfortUpdateHandler.sendMessage(message);
        }
        else if(msg.equals("Online")) {
        	Logger.verbose("LoginPage","Online message");
        	message.what = NOW_ONLINE;
            comfortUpdateHandler.sendMessage(message);
        }
        else if (msg.equals("ALERT")){
        	Logger.debug("LoginPage","ALERT received. " + detail);
        	message.what = ALERT;
            comfortUpdateHandler.sendMessage(message);
        }
        else if (msg.equals("CONNECTION_STATUS")){
        	Logger.debug("LoginPage", "CONNECTION_STATUS received. " + detail);
        	message.what = CONNECTION_STATUS;
            comfortUpdateHandler.sendMessage(message);
        }
	}
}
