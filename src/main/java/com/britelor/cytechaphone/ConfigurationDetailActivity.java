/*
 * Edits one Configuration in a form and hands the result back to the list screen as an activity
 * result; it covers addresses, ports, connection mode, camera viewer and per-camera settings.
 * onCreate starts from a Configuration read from this activity's private preferences. When the
 * list screen asks for an edit, it swaps in the serialized one and fills the form through
 * setCurrentConfig. currentCfg and selectedCam are shared state: only one camera's fields are on
 * screen, and switching cameras writes them back before loading the next camera. Any change shows
 * the Add/Update button, and Back uses that button's visibility to choose between reverting the
 * form and leaving the screen.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.britelor.cytechaphone.data.CameraConfiguration;
import com.britelor.cytechaphone.data.Configuration;
import com.britelor.util.Logger;

import java.util.ArrayList;

public class ConfigurationDetailActivity extends Activity {
	public static final String	LOG_TAG				=	ConfigurationDetailActivity.class.toString();
	private Configuration		currentCfg			=	null;
	/**
	 * Index into currentCfg's camera list for the camera whose fields are on screen; the camera
	 * radio group sets it to 0 to 3, and filling or reverting the form sets it back to 0.
	 */
	private int					selectedCam			=	0;
	/**
	 * Every edit box that reset_UI clears and that gets the Enter handler in onCreate; the three
	 * camera boxes hold only the selected camera's values.
	 */
	private int[]				textBoxes			=   {
														R.id.cfg_name,
														R.id.cfg_comfort_internet_ip,
														R.id.cfg_comfort_internet_port,
														R.id.cfg_comfort_lan_ip,
														R.id.cfg_comfort_lan_port,

														
														R.id.cfg_cam_name,														
														R.id.cfg_cam_internet_addr,
														R.id.cfg_cam_lan_addr
														};	
	/**
	 * The "action" extra from the list screen, passed back unchanged in the result; it stays empty
	 * when the screen was not opened from the list.
	 */
	private String				thisAction = "";
	/**
	 * Read from the "pos" extra when editing and -1 when adding; the result carries it under the
	 * "position" key.
	 */
	private int					thisPos = -1;
	private static final int DIALOG_CFG_SELECT = 1;
	private static final int	DIALOG_CFG_NOT_FOUND        =	2;

	  protected static final int CONTEXTMENU_DELETEITEM = 0;
	  protected static final int CONTEXTMENU_CANCEL = 10;	
	  
	  
	/**
	 * Casts the application context, so the app's Application class must be ComfortApp or this
	 * throws ClassCastException.
	 */
	CommunicationsController getComms(){
		ComfortApp main = (ComfortApp)  getApplicationContext(); 
		return main.Comms;

	}
	/**
	 * Enter hides the soft keyboard and consumes the event. Other keys, and editor actions that
	 * arrive with a null event, return false so the default handling still runs.
	 */
	void addExitOnEnter(EditText yourEditTextHere){

        yourEditTextHere.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
            	boolean result=false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager in = (InputMethodManager) ConfigurationDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    result =  true;
                }else {
                	if (event!=null) Logger.verbose("Config key",String.valueOf(event.getKeyCode()));
                }
                return result;
            }});
       }

	
	/**
	 * Resets only the widgets, to empty text, Internet mode, in-app viewer and an unchecked active
	 * box; it leaves currentCfg and selectedCam alone.
	 */
	private void reset_UI(){
		// reset fields
		for(int i=0;i<textBoxes.length;i++)
			((EditText) findViewById(textBoxes[i])).setText("");
		((RadioButton) findViewById(R.id.cfg_rbtn_internet)).setChecked(true);
		((RadioButton) findViewById(R.id.cfg_rbtn_internet)).setChecked(true);
		((RadioButton) findViewById(R.id.cfg_cam_url)).setChecked(true);
		((CheckBox) findViewById(R.id.cfg_chkbx)).setChecked(false);
        ((EditText) findViewById(R.id.cfg_name)).requestFocus();

	}
	/**
	 * Once the listeners are attached, clearing the text fires them and shows the button, so the
	 * button is hidden last so that the blank form counts as unchanged.
	 */
	public void reset(){
		reset_UI();
		currentCfg = null;
		((Button) findViewById(R.id.cfg_btn_add)).setText("Add");
		((Button) findViewById(R.id.cfg_btn_add)).setVisibility(View.INVISIBLE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Older API levels do not call onBackPressed for the Back key, so a first press without
		// repeats is routed to it here; newer levels call it themselves.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR  && keyCode == KeyEvent.KEYCODE_BACK
		        && event.getRepeatCount() == 0) {
		    onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		// Cancel edit
		Logger.verbose("Config","OnBackPressed");
		Button add = (Button) findViewById(R.id.cfg_btn_add);
		// A visible button means unsaved edits, so the first Back reverts and stays on the screen.
		// DoRevert hides the button, which lets the second Back leave through super.
		if (add.getVisibility() == View.VISIBLE ){
			DoRevert();
			Toast.makeText(this,"Edit Abandoned", Toast.LENGTH_SHORT).show();
		}else
			super.onBackPressed();
	}

	/**
	 * Needs a non-null currentCfg with at least one camera entry. A mode or viewer value that
	 * matches no case leaves the earlier radio selection in place. In onCreate this runs before
	 * any listener is attached, so checking camera 1 here neither saves fields nor shows the
	 * button.
	 */
	void setCurrentConfig(){
		// set fields
	    ((EditText) findViewById(R.id.cfg_name)).setText(currentCfg.getName());
	    ((EditText) findViewById(R.id.cfg_comfort_internet_ip)).setText(currentCfg.getInternetIP());
	    ((EditText) findViewById(R.id.cfg_comfort_internet_port)).setText(currentCfg.getInternetPort());
	    ((EditText) findViewById(R.id.cfg_comfort_lan_ip)).setText(currentCfg.getLanIP());
	    ((EditText) findViewById(R.id.cfg_comfort_lan_port)).setText(currentCfg.getLanPort());
	    
	    // 1 = internet, 2 = LAN
	    switch (currentCfg.getConnectionMode()) {
		    case Configuration.MODE_INTERNET:
		    	((RadioButton) findViewById(R.id.cfg_rbtn_internet)).setChecked(true);
		    	break;
		    case Configuration.MODE_LAN:
		    	((RadioButton) findViewById(R.id.cfg_rbtn_lan)).setChecked(true);
		    	break;
	    }
	    // 1 = URL, 2 = basic, 3 = pro
	    switch (currentCfg.getCameraViewer()) {
	    case Configuration.MODE_CAM_IN_APP:
	    	((RadioButton) findViewById(R.id.cfg_cam_url)).setChecked(true);
	    	break;
	    case Configuration.MODE_CAM_BASIC:
	    	((RadioButton) findViewById(R.id.cfg_cam_basic)).setChecked(true);
	    	break;
	    case Configuration.MODE_CAM_PRO:
	    	((RadioButton) findViewById(R.id.cfg_cam_pro)).setChecked(true);
	    	break;
   	    }
	    
	    ((RadioButton) findViewById(R.id.cfg_rbtn_cam1)).setChecked(true);
	    selectedCam=0;
	    	    
	    CameraConfiguration camConf = currentCfg.getCameraConfigurations().get(selectedCam);    
	    
	    ((CheckBox) findViewById(R.id.cfg_chkbx)).setChecked(camConf.getActive());
		((EditText) findViewById(R.id.cfg_cam_name)).setText(camConf.getName());
	    ((EditText) findViewById(R.id.cfg_cam_internet_addr)).setText(camConf.getInternetConnStr());
	    ((EditText) findViewById(R.id.cfg_cam_lan_addr)).setText(camConf.getLanConnStr());
	    
	    
	    
	    ((Button) findViewById(R.id.cfg_btn_add)).setText("Update");
		((Button) findViewById(R.id.cfg_btn_add)).setVisibility(View.INVISIBLE);

	}
	/**
	 * Builds a Configuration from this activity's own preferences file, with defaults for missing
	 * keys: id -1, null name, addresses and ports, empty access file name, Internet mode and
	 * in-app viewer. Camera keys are numbered from zero, so camera index 2 reads "cfg_cam_2_name",
	 * "cfg_cam_2_internet", "cfg_cam_2_lan" and "cfg_cam_2_active".
	 */
	Configuration clearConfig(){
		Configuration cfg = new Configuration();
		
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


		// Always creates Configuration.NUM_CAMS entries, so an add started from these defaults has
		// a camera list for selectedCam to index.
		ArrayList<CameraConfiguration> camArray = new ArrayList<CameraConfiguration>(Configuration.NUM_CAMS);
		for (int i=0; i < Configuration.NUM_CAMS ;i++){		
			CameraConfiguration camConf = new CameraConfiguration(preferences.getString("cfg_cam_" + String.valueOf(i)+ "_name", ""),preferences.getString("cfg_cam_" + String.valueOf(i)+ "_internet", ""),preferences.getString("cfg_cam_" + String.valueOf(i)+ "_lan", ""),preferences.getBoolean("cfg_cam_" + String.valueOf(i)+ "_active", false));
			camArray.add(camConf);
		}
		cfg.setCameraConfigurations(camArray);
		
		return cfg;
	}

	/**
	 * Puts back the values last stored in currentCfg and shows camera 0 again; with no
	 * configuration it clears the form instead. The button is hidden at the end after the restored
	 * text has fired the watchers.
	 */
	void DoRevert(){
		// set fields
		if (currentCfg!= null){
		    ((EditText) findViewById(R.id.cfg_name)).setText(currentCfg.getName());
		    ((EditText) findViewById(R.id.cfg_comfort_internet_ip)).setText(currentCfg.getInternetIP());
		    ((EditText) findViewById(R.id.cfg_comfort_internet_port)).setText(currentCfg.getInternetPort());
		    ((EditText) findViewById(R.id.cfg_comfort_lan_ip)).setText(currentCfg.getLanIP());
		    ((EditText) findViewById(R.id.cfg_comfort_lan_port)).setText(currentCfg.getLanPort());
		    
		    switch (currentCfg.getConnectionMode()) {
			    case Configuration.MODE_INTERNET:
			    	((RadioButton) findViewById(R.id.cfg_rbtn_internet)).setChecked(true);
			    	break;
			    case Configuration.MODE_LAN:
			    	((RadioButton) findViewById(R.id.cfg_rbtn_lan)).setChecked(true);
			    	break;
		    }
		    switch (currentCfg.getCameraViewer()) {
		    case Configuration.MODE_CAM_IN_APP:
		    	((RadioButton) findViewById(R.id.cfg_cam_url)).setChecked(true);
		    	break;
		    case Configuration.MODE_CAM_BASIC:
		    	((RadioButton) findViewById(R.id.cfg_cam_basic)).setChecked(true);
		    	break;
		    case Configuration.MODE_CAM_PRO:
		    	((RadioButton) findViewById(R.id.cfg_cam_pro)).setChecked(true);
		    	break;
	   	    }
		    
		    ((RadioButton) findViewById(R.id.cfg_rbtn_cam1)).setChecked(true);
		    selectedCam=0;
		    	    
		    CameraConfiguration camConf = currentCfg.getCameraConfigurations().get(selectedCam);    
		    
			((EditText) findViewById(R.id.cfg_cam_name)).setText(camConf.getName());
		    ((EditText) findViewById(R.id.cfg_cam_internet_addr)).setText(camConf.getInternetConnStr());
		    ((EditText) findViewById(R.id.cfg_cam_lan_addr)).setText(camConf.getLanConnStr());
		}else{
			reset_UI();
		}
	    ((Button) findViewById(R.id.cfg_btn_add)).setText("Update");
		((Button) findViewById(R.id.cfg_btn_add)).setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Copies the form into currentCfg and creates one first if there is none.
	 */
	void getCurrentConfig(){
		// get fields
		if (currentCfg== null) currentCfg = new Configuration();

		
		currentCfg.setName(((EditText) findViewById(R.id.cfg_name)).getText().toString());
		
		currentCfg.setInternetIP(((EditText) findViewById(R.id.cfg_comfort_internet_ip)).getText().toString());
		currentCfg.setInternetPort(((EditText) findViewById(R.id.cfg_comfort_internet_port)).getText().toString());
		currentCfg.setLanIP(((EditText) findViewById(R.id.cfg_comfort_lan_ip)).getText().toString());
		currentCfg.setLanPort(((EditText) findViewById(R.id.cfg_comfort_lan_port)).getText().toString());
		
		// getCheckedRadioButtonId returns -1 when nothing is checked, which matches no case and
		// keeps the stored mode; the viewer switch below works the same way.
		switch (((RadioGroup)findViewById(R.id.cfg_rgrp_mode)).getCheckedRadioButtonId()) {
	    case R.id.cfg_rbtn_internet:
	    	currentCfg.setConnectionMode(Configuration.MODE_INTERNET);
	    	break;
	    case R.id.cfg_rbtn_lan:
	    	currentCfg.setConnectionMode(Configuration.MODE_LAN);
	    	break;

	    }
		switch (((RadioGroup)findViewById(R.id.cfg_camera_viewer)).getCheckedRadioButtonId()) {
		case R.id.cfg_cam_url:
			currentCfg.setCameraViewer(Configuration.MODE_CAM_IN_APP);
			break;
		case R.id.cfg_cam_pro:
			currentCfg.setCameraViewer(Configuration.MODE_CAM_PRO);
			break;
		case R.id.cfg_cam_basic:
			currentCfg.setCameraViewer(Configuration.MODE_CAM_BASIC);
			break;
		}
		
	    ArrayList<CameraConfiguration> camArray = currentCfg.getCameraConfigurations();
	    
	    // Only the camera on screen is read here. The others took their values when the user
	    // switched away from them in the camera radio listener.
	    CameraConfiguration camConf = currentCfg.getCameraConfigurations().get(selectedCam);    
	    
		camConf.setName(((EditText) findViewById(R.id.cfg_cam_name)).getText().toString());
	    camConf.setInternetConnStr(((EditText) findViewById(R.id.cfg_cam_internet_addr)).getText().toString());
	    camConf.setLanConnStr(((EditText) findViewById(R.id.cfg_cam_lan_addr)).getText().toString());
	    camConf.setActive(((CheckBox) findViewById(R.id.cfg_chkbx)).isChecked());
	    currentCfg.setCameraConfigurations(camArray);
	    
	    
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuration_detail);
        // focus on Name editbox
        ((EditText) findViewById(R.id.cfg_name)).requestFocus();
        // check for action new
        try {
            Intent intent = this.getIntent();
            // The preference-based configuration is the starting point for an add, and an edit
            // replaces it with the serialized one from the intent.
            currentCfg = clearConfig();
            if(intent != null) {
                // equalsIgnoreCase returns false for a null extra, so an intent from anywhere else
                // keeps the preference defaults.
                if(ConfigurationListActivity.class.getName().equalsIgnoreCase(intent.getStringExtra("intent_source"))) {
                    thisAction = intent.getStringExtra("action");
                    if(thisAction.equalsIgnoreCase("edit")) {
                    	((Button) findViewById(R.id.cfg_btn_add)).setText("Update");
                        currentCfg = (Configuration) intent.getSerializableExtra("current_cfg");
                        thisPos = intent.getIntExtra("pos", -1);
                    }
                    else {
                    	// intent = ADD
                    	thisPos = -1;
                    	((Button) findViewById(R.id.cfg_btn_add)).setText("Add");

                    }
                }
            }
        }catch(Exception e){
        	e.printStackTrace();
        }


        setCurrentConfig();
		// Attached after the form is filled, so the first fill does not show the button.
		addContentChangedListeners();
		// Radio dugmici
        RadioGroup cameraGroup = (RadioGroup)findViewById( R.id.cfg_cameras );
        cameraGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){


			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId ){
				// Saves the visible fields into the previous camera before changing selectedCam.
				// In the other order, camera A's text would land on camera B. For example, from
				// camera 1 (index 0) to camera 3, the fields go to index 0, selectedCam becomes 2,
				// and the fields load from index 2. An unknown id keeps selectedCam, so the same
				// camera is saved and reloaded.
				if (currentCfg != null){
					((ComfortApp)getApplicationContext()).soundClick();

					CameraConfiguration camConf = currentCfg.getCameraConfigurations().get(selectedCam);    

					
					
					// setovati prethodnu kameru
					camConf.setName(((EditText) findViewById(R.id.cfg_cam_name)).getText().toString());
				    camConf.setInternetConnStr(((EditText) findViewById(R.id.cfg_cam_internet_addr)).getText().toString());
				    camConf.setLanConnStr(((EditText) findViewById(R.id.cfg_cam_lan_addr)).getText().toString());
				    camConf.setActive(((CheckBox) findViewById(R.id.cfg_chkbx)).isChecked());

				    switch ( checkedId ){
					    case R.id.cfg_rbtn_cam1:
					    	selectedCam=0;
					        break;
					    case R.id.cfg_rbtn_cam2:
					    	selectedCam=1;
					        break;
					    case R.id.cfg_rbtn_cam3:
					    	selectedCam=2;
					        break;
					    case R.id.cfg_rbtn_cam4:
					    	selectedCam=3;
					        break;
					}

				    //Povuci atribute selektovane kamere
				    // Filling the fields fires the change listeners, so the button's state from
				    // before the switch is put back afterwards: earlier edits can still be saved.
				    int addVisibility = ((Button)findViewById(R.id.cfg_btn_add)).getVisibility();
				    CameraConfiguration cConf = currentCfg.getCameraConfigurations().get(selectedCam);  
				    ((EditText) findViewById(R.id.cfg_cam_name)).setText(cConf.getName());
				    ((EditText) findViewById(R.id.cfg_cam_internet_addr)).setText(cConf.getInternetConnStr());
				    ((EditText) findViewById(R.id.cfg_cam_lan_addr)).setText(cConf.getLanConnStr());
				    ((CheckBox) findViewById(R.id.cfg_chkbx)).setChecked(cConf.getActive());
					((Button)findViewById(R.id.cfg_btn_add)).setVisibility(addVisibility);
				}
			}
             
         });
        
        
        
		Button btnAdd =  (Button) findViewById(R.id.cfg_btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Collects the form, including the camera on screen, before the configuration is
				// serialized into the result.
				getCurrentConfig();
				Intent intent = new Intent(v.getContext(), ConfigurationListActivity.class);
				intent.putExtra("intent_source", ConfigurationDetailActivity.class.getName());
				intent.putExtra("current_cfg", currentCfg);
				intent.putExtra("action", thisAction);
				intent.putExtra("position", thisPos);
				// Result code 42 with the list screen as the intent's target; the action and
				// position extras let the caller tell an add from an update.
				setResult(42, intent);
				finish();
			}
		});
		
		
			// Each text box in textBoxes gets the same Enter-key handler.
			for(int i=0;i<textBoxes.length;i++) 
				addExitOnEnter(((EditText) findViewById(textBoxes[i])));

	}
    
	
	
	/**
	 * One shared watcher shows the button for any change to the eight text boxes. That includes
	 * changes made in code, such as camera switches, which is why that listener restores the
	 * button's earlier state. The mode and viewer groups also play a click sound. The camera
	 * selector group is not watched here.
	 */
	public void addContentChangedListeners() {

		TextWatcher tw = new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((Button) findViewById(R.id.cfg_btn_add)).setVisibility(View.VISIBLE);
			}


			
		};
		((EditText) findViewById(R.id.cfg_name)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.cfg_comfort_internet_ip)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.cfg_comfort_internet_port)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.cfg_comfort_lan_ip)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.cfg_comfort_lan_port)).addTextChangedListener(tw);
			
		((RadioGroup)findViewById(R.id.cfg_rgrp_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rGroup, int id) {
				((ComfortApp)getApplicationContext()).soundClick();
				((Button) findViewById(R.id.cfg_btn_add)).setVisibility(View.VISIBLE);
				
			}
		});
	

		((RadioGroup)findViewById(R.id.cfg_camera_viewer)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rGroup, int id) {
				((ComfortApp)getApplicationContext()).soundClick();
				((Button) findViewById(R.id.cfg_btn_add)).setVisibility(View.VISIBLE);
				
			}
		});
			((EditText) findViewById(R.id.cfg_cam_name)).addTextChangedListener(tw);
			((EditText) findViewById(R.id.cfg_cam_internet_addr)).addTextChangedListener(tw);
			((EditText) findViewById(R.id.cfg_cam_lan_addr)).addTextChangedListener(tw);
			((CheckBox) findViewById(R.id.cfg_chkbx)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton box, boolean checked) {
					((Button) findViewById(R.id.cfg_btn_add)).setVisibility(View.VISIBLE);
				}
			});

	}
	
	/**
	 * The lifecycle callbacks below pass 0 on start, 1 on resume, 2 on pause and 4 on stop, each
	 * before calling super.
	 */
	void setActivityState(int state) {
		getComms().setConfigDetailState(state);
	}
	@Override
	protected void onStart() {
	    Logger.info("Config","start");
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
	protected void onPause()
	{
	    Logger.verbose("Config", "Pause");
		setActivityState(2);
	    super.onPause();
	}
	@Override
	protected void onResume()
	{
	    Logger.verbose("Config", "Resume");
		setActivityState(1);
	    super.onResume();
	}
}
