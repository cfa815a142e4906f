/*
 * Shows one connection profile, chosen from a list passed in the launching intent, lets the user
 * edit it or import panel addresses from a JSON file, and hands the chosen profile back to the
 * caller. onCreate reads the intent extras, fills the fields and wires the buttons. Editing any
 * field or checkbox switches the screen into update mode. Update copies the fields into the
 * profile and rewrites the whole profile list into cfg.json through writeNewProfileList. Import
 * goes through the system document picker or FileBrowserEngk, and onActivityResult parses the
 * result, saves a private copy, persists the list and triggers Done, which returns result code 42
 * with the profile.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.britelor.cytechaphone.data.Configuration;
import com.britelor.java.Helper;
import com.britelor.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupMainConfigEngk extends Activity {
	
	/**
	 * The profile shown in the fields. It is taken from profileList by reference, so its setters
	 * change the same object that writeNewProfileList serialises.
	 */
	private Configuration currentProfile;
	/**
	 * Names kept parallel to profileList by index. The Update handler replaces the entry at the
	 * profile's position.
	 */
	private ArrayList<String> profilesNameList;
	private ArrayList<Configuration> profileList;

	/**
	 * Request code for the system document picker. onActivityResult accepts it only together with
	 * RESULT_OK and non-null data.
	 */
	private static final int READ_CONFIG_FILE_REQUEST_CODE = 90; 
	static final String CONFIG_FILE_EXTENSION = "jcrlccip";
	
	/**
	 * Modes for changeMode. Read shows Import and Done, while update shows only the Update button.
	 */
	private static final int MODE_READ = 0;
	private static final int MODE_UPDATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_main_config_engk);
		setupActionBar();
		
		// Retrieve all information passed by Intent
		Intent i = getIntent();
		// The caller must pass an index inside profile_list, because it is used directly with
		// profileList.get below.
		int selectedProfileIdx = i.getIntExtra("selected_profile", -1);
		// Unchecked casts: the caller must put an ArrayList of Configuration and an ArrayList of
		// String under these keys.
		profileList = (ArrayList<Configuration>)i.getSerializableExtra("profile_list");
		profilesNameList = (ArrayList<String>)i.getSerializableExtra("profile_name_list");
		// Fills the fields before addContentChangeListener attaches the change listeners, so
		// loading the profile does not switch the screen into update mode.
		currentProfile = profileList.get(selectedProfileIdx);
		loadCurrentProfile();
		
		// Go to camera configuration activity
		final Button btnGoCamConfig = (Button)findViewById(R.id.bt_camera_config);
		btnGoCamConfig.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SetupMainConfigEngk.this, SetupCameraEngk.class);
				// The camera screen gets the profile's position and the same lists. A result code
				// 42 from it is handled in onActivityResult.
				i.putExtra("selected_profile", profileList.indexOf(currentProfile));
				i.putExtra("profile_list", profileList);
				i.putExtra("profile_name_list", profilesNameList);
				SetupMainConfigEngk.this.startActivityForResult(i,0);
			}
		});
		
		// Import configuration file
		final Button btnImport = (Button)findViewById(R.id.bt_import_profile);
		btnImport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From KitKat on, the result comes back with READ_CONFIG_FILE_REQUEST_CODE and a
				// content Uri. The older path relies on FileBrowserEngk answering with result code
				// 40 plus file_name and file_path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					// Any type is accepted. Whether the content is an access file is decided only
					// by parsing it in onActivityResult.
					intent.setType("*/*");
					
					startActivityForResult(intent, READ_CONFIG_FILE_REQUEST_CODE);
				} else {
					// Open the file, obtain the IP information and overwrite current profile
					((ComfortApp)getApplicationContext()).soundClick();
					
					Intent myIntent = new Intent(v.getContext(), FileBrowserEngk.class);
					SetupMainConfigEngk.this.startActivityForResult(myIntent, 0);
				}		
			}
		});
		
		final Button btnDone = (Button)findViewById(R.id.bt_done_config);
		btnDone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Go back with this profile selected
				Toast.makeText(SetupMainConfigEngk.this, currentProfile.getName() + " profile is selected.",
						Toast.LENGTH_SHORT).show();
				
				Intent myIntent = new Intent(v.getContext(), LoginEngk.class);
				myIntent.putExtra("intent_source", SetupEngk.class.getName());
				myIntent.putExtra("current_cfg", currentProfile);
				// 42 is also the code this class's onActivityResult treats as "profile chosen".
				// When a screen started from here returns it, this screen forwards the profile
				// back in turn.
				SetupMainConfigEngk.this.setResult(42, myIntent);
				finish();
			}
		});
		
		final Button btnUpdate = (Button)findViewById(R.id.bt_update_config);
		btnUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Update the information from the text fields, assign it to current profile
				currentProfile.setName(((EditText)findViewById(R.id.et_profile_name)).getText().toString());
				currentProfile.setInternetIP(((EditText)findViewById(R.id.et_remote_IP)).getText().toString());
				currentProfile.setInternetPort(((EditText)findViewById(R.id.et_remote_port)).getText().toString());
				currentProfile.setLanIP(((EditText)findViewById(R.id.et_local_IP)).getText().toString());
				currentProfile.setLanPort(((EditText)findViewById(R.id.et_local_port)).getText().toString());
				currentProfile.setPasscode(((EditText)findViewById(R.id.et_passcode)).getText().toString());
				
				// Connection mode: 2 = local (LAN), 1 = remote (internet)
				if ( ((CheckBox)findViewById(R.id.cb_local)).isChecked() == true ) {
					currentProfile.setConnectionMode(Configuration.MODE_LAN);
				} else
					currentProfile.setConnectionMode(Configuration.MODE_INTERNET);
				
				// Update the profilelist as well
				Logger.debug("Setup", "Index: " + profileList.indexOf(currentProfile));
				// Keeps the name list in step with profileList by using the same index.
				profilesNameList.set(profileList.indexOf(currentProfile), currentProfile.getName());
				// The whole list is rewritten, not just this profile, because writeNewProfileList
				// replaces the CFGS array as a unit.
				writeNewProfileList(profileList);
					
				// Change the visible buttons
				changeMode(MODE_READ);
			}
		});
		
		addContentChangeListener();
	}
	
	private void loadCurrentProfile() {
		((EditText)findViewById(R.id.et_profile_name)).setText(currentProfile.getName());
		((EditText)findViewById(R.id.et_local_IP)).setText(currentProfile.getLanIP());
		((EditText)findViewById(R.id.et_local_port)).setText(currentProfile.getLanPort());
		((EditText)findViewById(R.id.et_remote_IP)).setText(currentProfile.getInternetIP());
		((EditText)findViewById(R.id.et_remote_port)).setText(currentProfile.getInternetPort());
		((EditText)findViewById(R.id.et_passcode)).setText(currentProfile.getPasscode());
		
		// Set the checkboxes
		switch (currentProfile.getConnectionMode()) {
		case Configuration.MODE_INTERNET:
			((CheckBox)findViewById(R.id.cb_remote)).setChecked(true);
			((CheckBox)findViewById(R.id.cb_local)).setChecked(false);
			break;
		case Configuration.MODE_LAN:
			((CheckBox)findViewById(R.id.cb_local)).setChecked(true);
			((CheckBox)findViewById(R.id.cb_remote)).setChecked(false);
			break;
		}
	}
	
	private void addContentChangeListener() {
		TextWatcher tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Logger.debug("Debug Button", "Text changed listener activated.");
				// Every text change switches to update mode, including setText calls made after
				// this watcher is attached.
				changeMode(MODE_UPDATE);
			}
		};
		
		((EditText)findViewById(R.id.et_profile_name)).addTextChangedListener(tw);
		((EditText)findViewById(R.id.et_remote_IP)).addTextChangedListener(tw);
		((EditText)findViewById(R.id.et_remote_port)).addTextChangedListener(tw);
		((EditText)findViewById(R.id.et_local_IP)).addTextChangedListener(tw);
		((EditText)findViewById(R.id.et_local_port)).addTextChangedListener(tw);
		((EditText)findViewById(R.id.et_passcode)).addTextChangedListener(tw);
		
		// Keeps the two checkboxes mutually exclusive. Checking cb_local sets cb_remote to false.
		// Its callback then sets cb_local to true, which it already is, so no further change event
		// fires and the loop stops.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeMode(MODE_UPDATE);
				
				if ( buttonView.getId() == R.id.cb_local ) {
					((CheckBox)findViewById(R.id.cb_remote)).setChecked(!isChecked);
				} else if ( buttonView.getId() == R.id.cb_remote ) {
					((CheckBox)findViewById(R.id.cb_local)).setChecked(!isChecked);
				}
			}
		};
		
		((CheckBox)findViewById(R.id.cb_remote)).setOnCheckedChangeListener(listener);
		((CheckBox)findViewById(R.id.cb_local)).setOnCheckedChangeListener(listener);
	}
	
	/**
	 * INVISIBLE keeps each button's layout space, so the screen does not shift between modes. An
	 * unknown mode changes nothing.
	 */
	private void changeMode(int mode) {
		switch(mode) {
		case MODE_READ:
			((Button)findViewById(R.id.bt_update_config)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.bt_import_profile)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.bt_done_config)).setVisibility(View.VISIBLE);
			break;
		case MODE_UPDATE:
			((Button)findViewById(R.id.bt_import_profile)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.bt_done_config)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.bt_update_config)).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * The cast requires the application object to be a ComfortApp.
	 */
	CommunicationsController getComms() {
		ComfortApp main=(ComfortApp)getApplicationContext();
		return main.Comms;
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {

		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu has no entries and only the action bar Up
		// button acts.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("intent", "OnactivityResult - SetupMainConfig; resultcode: " + resultCode);
		// The result code is checked before the request code. Codes 40 and 42 are therefore
		// handled whichever request produced them, including the request code 0 used for the file
		// browser and the camera screen.
		if ( resultCode == 40 ) {
			if ( data.hasExtra("file_name") && data.hasExtra("file_path") ) {
				if ( currentProfile == null ) { // The case when there aren't any profiles
					currentProfile = new Configuration();
					currentProfile.setName("New Import");
					profileList.add(currentProfile);
					profilesNameList.add("New Import");
				}
				
				String fileName = data.getStringExtra("file_name");
				String filePath = data.getStringExtra("file_path");
				Logger.debug("Import", fileName);
				Logger.debug("Import", filePath);
				
				// Drops the last path segment. For example, "/sdcard/cfg/a.json" becomes
				// "/sdcard/cfg", which the next lines join again with file_name.
				int lastPos = filePath.lastIndexOf('/');
				filePath = filePath.substring(0, lastPos);
				
				Toast.makeText(this, fileName, Toast.LENGTH_SHORT).show();
				Toast.makeText(this, filePath, Toast.LENGTH_SHORT).show();
				
				File file = new File(filePath, fileName); // file to be opened
				Date d = new Date();
				// The private copy is named after the profile and the current time in
				// milliseconds. For a profile "Home" at millis 123, the name is "Home_123.json";
				// a separator in the name becomes "_".
				String accessFilename = currentProfile.getName().replace(File.separatorChar, '_') + "_" + d.getTime() + ".json";
				// Set once the panel's addresses have been read from the file.
				boolean imported = false;
				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					// The private copy is created only after the source file opened. If FileReader
					// fails, the copy never exists and the deleteFile call below simply finds
					// nothing.
					FileOutputStream fOut = openFileOutput(accessFilename, Context.MODE_PRIVATE);
					OutputStreamWriter osw = new OutputStreamWriter(fOut);
					// Only the first line is read, so the imported file must hold its whole JSON
					// on one line. An empty file gives an empty text, which does not parse.
					String json_stuff = br.readLine();
					br.close();
					if (json_stuff == null) json_stuff = "";
					// The raw text is written to the private copy before parsing. The copy is
					// deleted below when the JSON has no plist/CONFIGINFO.
					osw.write(json_stuff);
					Logger.debug("Import", json_stuff);
					try {
						Logger.debug("Import", new JSONObject(json_stuff).toString());
						// The JSON must hold plist, then CONFIGINFO, then the four address keys.
						// The setters run in order, so if a later key is missing, earlier values
						// are already applied to currentProfile in memory while imported stays
						// false.
						JSONObject root = (new JSONObject(json_stuff)).getJSONObject("plist");
						JSONObject commInfo = root.getJSONObject("CONFIGINFO");
						currentProfile.setLanIP(commInfo.getString("LAN_IP"));
						currentProfile.setLanPort(commInfo.getString("LAN_PORT"));
						currentProfile.setInternetIP(commInfo.getString("INTERNET_IP"));
						currentProfile.setInternetPort(commInfo.getString("INTERNET_PORT"));
						imported = true;
						Logger.debug("Import", "LAN IP:" + commInfo.getString("LAN_IP"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					osw.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A file that could not be read or parsed leaves the profile as it was.
				if (imported) {
					// The private copy's name is recorded in the profile only when parsing
					// succeeded.
					currentProfile.setAccessFilename(accessFilename);
					writeNewProfileList(profileList);
					Logger.debug("Setup", "Profile List item 0: " + profileList.get(0).getInternetIP());
					// Reuses the Done handler, which returns result 42 with the updated profile
					// and finishes this screen.
					findViewById(R.id.bt_done_config).performClick();
				} else {
					deleteFile(accessFilename);
					Toast.makeText(this, "Not an access file: " + fileName, Toast.LENGTH_LONG).show();
				}
			}
		} else if ( resultCode == 42 ) { // Sending Configuration profile back to login
			Logger.debug("Intent", "at here ==");
			// The profile returned by the camera screen replaces currentProfile. Clicking Done
			// then forwards it to this screen's own caller.
			currentProfile = (Configuration)data.getSerializableExtra("current_cfg");
			((Button)findViewById(R.id.bt_done_config)).performClick(); // We want to finish this Activity
		} else if ( (requestCode == READ_CONFIG_FILE_REQUEST_CODE) && (resultCode == RESULT_OK) && (data != null)) {
			// Mirrors the file path branch, but reads through the ContentResolver from the
			// picker's Uri instead of a file path.
			Uri uri = data.getData();
			Logger.info("SetupMainConfig", "Uri: " + uri.toString());
			Date d = new Date();
			// Same naming as the other branch. For a profile "Home" at time 123 ms, the name is
			// "Home_123.json".
			String accessFilename = currentProfile.getName().replace(File.separatorChar, '_') + "_" + d.getTime() + ".json";
			boolean imported = false;
			try {
				InputStream is = getContentResolver().openInputStream(uri);
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				FileOutputStream fOut = openFileOutput(accessFilename, Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				String json_stuff = br.readLine();
				br.close();
				if (json_stuff == null) json_stuff = "";
				osw.write(json_stuff);
				Logger.debug("Import", json_stuff);
				try {
					Logger.debug("Import", new JSONObject(json_stuff).toString());
					JSONObject root = (new JSONObject(json_stuff)).getJSONObject("plist");
					JSONObject commInfo = root.getJSONObject("CONFIGINFO");
					currentProfile.setLanIP(commInfo.getString("LAN_IP"));
					currentProfile.setLanPort(commInfo.getString("LAN_PORT"));
					currentProfile.setInternetIP(commInfo.getString("INTERNET_IP"));
					currentProfile.setInternetPort(commInfo.getString("INTERNET_PORT"));
					imported = true;
					Logger.debug("Import", "LAN IP:" + commInfo.getString("LAN_IP"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				osw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (imported) {
				currentProfile.setAccessFilename(accessFilename);
				writeNewProfileList(profileList);
				Logger.debug("Setup", "Profile List item 0: " + profileList.get(0).getInternetIP());
				findViewById(R.id.bt_done_config).performClick();
			} else {
				deleteFile(accessFilename);
				Toast.makeText(this, "Not an access file", Toast.LENGTH_LONG).show();
			}
		}
		// The superclass is called for every result, whether or not a branch above handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Writes the most recent version of profile list back to the cfg.json JSON file,
	 * replacing the CFGS entry under SETTINGS.
	 * @param cfgs the profiles to write
	 */
	public void writeNewProfileList(ArrayList<Configuration> cfgs) {
		FileInputStream fIn = null;
		try {
			// Guarantees cfg.json exists, creating the default skeleton on first use.
			fIn = openFileForRead();
			BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
			// Only the first line is parsed. This suffices for files written here, since
			// JSONObject.toString produces no line breaks.
			String content = br.readLine();
			
			br.close();
			fIn.close();

			JSONObject root = new JSONObject(content);
			// The SETTINGS object is changed in place, so the change shows up when root is
			// serialised.
			JSONObject settings = (JSONObject)Helper.getObjectAtPath(root, "SETTINGS");
			
			JSONArray jsonCfgs = new JSONArray();
			for (int i=0; i < cfgs.size(); i++) {
				Logger.debug("JSON", cfgs.get(i).getJSONObject().toString());
				jsonCfgs.put(cfgs.get(i).getJSONObject());
			}
			// put replaces any previous CFGS array. CURRENT_CFG and other keys under SETTINGS are
			// kept as read.
			settings.put("CFGS", jsonCfgs);

			// The file is overwritten only after reading and parsing succeeded. A JSONException
			// earlier leaves cfg.json as it was.
			FileOutputStream fOut = openFileOutput("cfg.json", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(root.toString());
			osw.close();
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private FileInputStream openFileForRead() throws IOException {
		FileInputStream fIn;
		try {
			fIn = openFileInput("cfg.json");
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			// A missing file is replaced by a skeleton with an empty CFGS array and an empty
			// CURRENT_CFG, then reopened, so callers always get a readable stream unless writing
			// fails.
			FileOutputStream fOut = openFileOutput("cfg.json", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write("{\"SETTINGS\":{\"CFGS\":[], \"CURRENT_CFG\":{}}}");
			osw.close();
			fIn = openFileInput("cfg.json");
		}
		
		return fIn;
	}
	
	void setActivityState(int state) {
		// The state number is forwarded unchanged to the communications controller held by the
		// application object.
		getComms().setConfigState(state);
	}

	// Lifecycle states reported to the communications controller
	@Override
	protected void onStart() {
		Logger.info("Config","start");
		// Each lifecycle callback reports its number before calling super: start 0, resume 1,
		// pause 2, stop 4.
		setActivityState(0);
		super.onStart();
	}
	@Override
	protected void onStop() {
		Logger.info("Config","stop");
		setActivityState(4); 
		super.onStop();
	}
	@Override
	protected void onPause() {
		Logger.verbose("Config","Pause");
		setActivityState(2);
		super.onPause();
	}
	@Override
	protected void onResume() {
		Logger.verbose("Config","Resume");
		setActivityState(1);
		super.onResume();
	}
}
