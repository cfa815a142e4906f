/*
 * Lets the user edit the camera settings of one profile, one of four cameras at a time, from a
 * profile list passed in through the launching Intent. onCreate fills the brand and model
 * spinners, loads camera 0 through loadCurrentProfile, and then wires the listeners. Edits from
 * the user switch the screen to update mode, where the update button is shown and the done button
 * hidden. The update button copies the form into the selected CameraConfiguration and rewrites the
 * whole profile list into cfg.json, and switching camera clicks update first so the previous
 * camera is saved. The two settingBy flags are shared with the spinner listener so that spinner
 * changes made by code are not taken as user edits, and the done button hands the edited profile
 * back with result code 42.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.britelor.cytechaphone.data.CameraConfiguration;
import com.britelor.cytechaphone.data.Configuration;
import com.britelor.java.Helper;
import com.britelor.util.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupCameraEngk extends Activity {
	/**
	 * Index into the current profile's camera list, 0 to 3, set from rb_cam1 to rb_cam4; the
	 * update button and the same-as-main checkbox both write into the camera at this index.
	 */
	private int selectedCam=0;
	
	
	/**
	 * Taken straight out of profileList, so edits to it are part of what writeNewProfileList
	 * saves.
	 */
	private Configuration currentProfile;
	/**
	 * Every profile received from the caller; each save serializes all of them, not only the
	 * current one.
	 */
	private ArrayList<Configuration> profileList;
	private ArrayList<String> profilesNameList;
	/**
	 * Modes for changeMode: MODE_READ shows the done button, MODE_UPDATE shows the update button.
	 */
	private static final int MODE_READ=0;
	private static final int MODE_UPDATE=1;
	/**
	 * Set to true just before code changes a spinner; the next onItemSelected callback, from
	 * either spinner, clears it and is ignored.
	 */
	private boolean settingBrandByProgram; // To disable event when initializing the spinner.
	/**
	 * Swallows a second programmatic selection event after settingBrandByProgram has swallowed the
	 * first, so setting brand and then model by code raises no update.
	 */
	private boolean settingModelByProgram=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_camera_engk);
		
		setupActionBar();
		
		// Get current profile
		Intent intent=getIntent();
		// Defaults to -1 when the extra is missing; the caller must pass an index that is valid
		// for profile_list, because it is used directly in get.
		int selectedProfileIdx=intent.getIntExtra("selected_profile", -1);
		profileList=(ArrayList<Configuration>) intent.getSerializableExtra("profile_list");
		profilesNameList=(ArrayList<String>) intent.getSerializableExtra("profile_name_list");
		// The profile is the same object held in profileList, so changes made here reach the list
		// that gets written to the file.
		currentProfile=profileList.get(selectedProfileIdx);

		Logger.debug("Debug Button", "Initializing brand dropdown");
		// Raised before the adapters and selections below are set, so the selection events they
		// cause do not switch to update mode.
		settingBrandByProgram=true;
		settingModelByProgram=true;
	
		
		
		// The "Brand" entry of this resource is the placeholder for no brand; it is stored as an
		// empty string on save.
		ArrayAdapter<CharSequence> brandArrayAdapter=ArrayAdapter.createFromResource(this,R.array.sp_camera_brand,android.R.layout.simple_spinner_item);
		brandArrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		Spinner spinnerBrand=(Spinner) findViewById(R.id.sp_cam_brand);
		spinnerBrand.setAdapter(brandArrayAdapter);
		spinnerBrand.setSelection(((ArrayAdapter) spinnerBrand.getAdapter()).getPosition("Brand"));
		
		// "Default" resolves to the resource sp_model_for_brand_Default, the model list used when
		// no brand is chosen.
		initializeModelSpinner("Default");
		Spinner spinnerModelForBrand=(Spinner) findViewById(R.id.sp_cam_model_for_brand);
		spinnerModelForBrand.setSelection(((ArrayAdapter) spinnerModelForBrand.getAdapter()).getPosition("Model"));

		// Runs before the camera listener is attached, so checking rb_cam1 inside it does not
		// start the save-and-switch logic below.
		loadCurrentProfile();
		RadioGroup cameraGroup=(RadioGroup) findViewById(R.id.seg_rg_cam_list);
		cameraGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Logger.debug("Debug Button", "Camera selection clicked.");
				
				if(currentProfile!=null){
					// Save the current camera settings before switching to another camera.
					((Button) findViewById(R.id.bt_update_config)).performClick();
				
					// An id not in this list leaves selectedCam unchanged, so the same camera is
					// reloaded.
					switch(checkedId){
						case R.id.rb_cam1:selectedCam=0;break;
						case R.id.rb_cam2:selectedCam=1;	break;
						case R.id.rb_cam3:selectedCam=2;	break;
						case R.id.rb_cam4:selectedCam=3;	break;
					}
					// The profile needs at least four camera entries, or choosing rb_cam4 fails
					// here.
					CameraConfiguration cConf=currentProfile.getCameraConfigurations().get(selectedCam);
					Logger.debug("New camera",cConf.getName());
					((EditText) findViewById(R.id.et_camera_name)).setText(cConf.getName());
					((EditText) findViewById(R.id.et_camera_user_name)).setText(cConf.getUserName());
					((EditText) findViewById(R.id.et_camera_password)).setText(cConf.getPassword());
					
					// Brand/Model
					Logger.debug("Debug Button", "Brand: "+cConf.getBrand());
					// Raised again because the spinner changes below are made by code and must not
					// mark the form as edited.
					settingBrandByProgram=true;
					settingModelByProgram=true;
					// An empty brand was saved from the "Brand" placeholder, so the placeholder
					// and the Default model list are restored.
					if(cConf.getBrand().trim().equals(""))
					{
						Spinner spinnerBrand=(Spinner) findViewById(R.id.sp_cam_brand);
						spinnerBrand.setSelection(((ArrayAdapter) spinnerBrand.getAdapter()).getPosition("Brand"));
						initializeModelSpinner("Default");
						Spinner spinnerModelForBrand=(Spinner) findViewById(R.id.sp_cam_model_for_brand);
						spinnerModelForBrand.setSelection(((ArrayAdapter) spinnerModelForBrand.getAdapter()).getPosition("Model"));
					}
					else
					{	
						Spinner spinnerBrand=(Spinner) findViewById(R.id.sp_cam_brand);
						spinnerBrand.setSelection(((ArrayAdapter) spinnerBrand.getAdapter()).getPosition(cConf.getBrand()));
						// The model adapter is replaced before the model is selected, because its
						// position is looked up in the new brand's list.
						initializeModelSpinner(cConf.getBrand());
						Logger.debug("Debug Button", "Model: "+cConf.getModel());
						if(cConf.getModel().trim().equals("")){
							Spinner spinnerModelForBrand=(Spinner) findViewById(R.id.sp_cam_model_for_brand);
							spinnerModelForBrand.setSelection(((ArrayAdapter) spinnerModelForBrand.getAdapter()).getPosition("Model"));						
						}else{
							Spinner spinnerModelForBrand=(Spinner) findViewById(R.id.sp_cam_model_for_brand);
							spinnerModelForBrand.setSelection(((ArrayAdapter) spinnerModelForBrand.getAdapter()).getPosition(cConf.getModel()));						
							Logger.debug("Debug Button","Position:"+ ((ArrayAdapter) spinnerModelForBrand.getAdapter()).getPosition(cConf.getModel()));
						}
					}
					
					// Same as main
					((CheckBox) findViewById(R.id.cb_same_as_main_config)).setChecked(cConf.isSameAsMainConfig());
					// When the camera shares the main settings, the remote field shows the
					// profile's internet IP and is locked against editing.
					if(cConf.isSameAsMainConfig()){
						((EditText) findViewById(R.id.et_cam_remote_IP)).setText(currentProfile.getInternetIP());
						((EditText) findViewById(R.id.et_cam_remote_IP)).setEnabled(false);
					}else{
						((EditText) findViewById(R.id.et_cam_remote_IP)).setText(cConf.getInternetConnStr());
						((EditText) findViewById(R.id.et_cam_remote_IP)).setEnabled(true);
					}
					((EditText) findViewById(R.id.et_cam_remote_port)).setText(cConf.getRemotePort());
					((EditText) findViewById(R.id.et_cam_local_IP)).setText(cConf.getLanConnStr());
					((EditText) findViewById(R.id.et_cam_local_port)).setText(cConf.getLocalPort());	
					
					// The setText calls above fired the text watchers into update mode; switching
					// back here keeps a freshly loaded camera in read mode.
					changeMode(MODE_READ);
				}
			}
		});
		
		// Buttons
		Button btnDone=(Button) findViewById(R.id.bt_done_config);
		btnDone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// Only reports and returns the profile; saving to the file happens in the
					// update handler.
					Toast.makeText(SetupCameraEngk.this, currentProfile.getName()+" profile is selected.",Toast.LENGTH_SHORT).show();		
					Intent myIntent = new Intent(v.getContext(),	SetupMainConfigEngk.class);
			        myIntent.putExtra("intent_source", SetupCameraEngk.class.getName());
			        myIntent.putExtra("current_cfg", currentProfile);
			        // The caller receives result code 42, with the edited profile under
			        // "current_cfg" and this class's name under "intent_source".
			        setResult(42,myIntent);
			        finish();
			}
		});
		
		Button btnUpdate=(Button) findViewById(R.id.bt_update_config);
		btnUpdate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// save setting
					int checkedId=((RadioGroup)findViewById(R.id.seg_rg_view_type)).getCheckedRadioButtonId();
					// If no viewer radio button is checked, the id is -1 and the stored viewer
					// mode is left as it was.
					switch(checkedId){
						case R.id.rb_in_app:currentProfile.setCameraViewer(Configuration.MODE_CAM_IN_APP);break;
						case R.id.rb_basic:currentProfile.setCameraViewer(Configuration.MODE_CAM_BASIC);	break;
						case R.id.rb_pro:currentProfile.setCameraViewer(Configuration.MODE_CAM_PRO);	break;
					}
					CameraConfiguration camConf=currentProfile.getCameraConfigurations().get(selectedCam);
					camConf.setName(((EditText) findViewById(R.id.et_camera_name)).getText().toString());
					camConf.setUserName(((EditText) findViewById(R.id.et_camera_user_name)).getText().toString());
					camConf.setPassword(((EditText) findViewById(R.id.et_camera_password)).getText().toString());
					String brand=((Spinner) findViewById(R.id.sp_cam_brand)).getSelectedItem().toString();
					String model=((Spinner) findViewById(R.id.sp_cam_model_for_brand)).getSelectedItem().toString();
					
					// Placeholders are stored as empty strings, and the loading code turns an
					// empty string back into the placeholder, so the round trip is consistent.
					if(brand.trim().equals("Brand")){brand="";}
					camConf.setBrand(brand);
					if(model.trim().equals("Model")){model="";}
					camConf.setModel(model);
					
					camConf.setSameAsMainConfig(((CheckBox) findViewById(R.id.cb_same_as_main_config)).isChecked());
					// The remote IP is saved even when the field is locked, so in that case it
					// holds the profile's internet IP.
					camConf.setInternetConnStr(((EditText) findViewById(R.id.et_cam_remote_IP)).getText().toString());
					camConf.setRemotePort(((EditText) findViewById(R.id.et_cam_remote_port)).getText().toString());
					camConf.setLanConnStr(((EditText) findViewById(R.id.et_cam_local_IP)).getText().toString());
					camConf.setLocalPort(((EditText) findViewById(R.id.et_cam_local_port)).getText().toString());
					
					// write the file
					writeNewProfileList(profileList);
					
					changeMode(MODE_READ);
			}
		});
		
		addContentChangeListener();
	}
	
	/**
	 * Shows the profile's viewer mode, with the in-app panel visible only for MODE_CAM_IN_APP, and
	 * loads camera 0 into the form. A viewer value matching none of the cases leaves the radio
	 * buttons and the panel as they are.
	 */
	private void loadCurrentProfile(){
		switch (currentProfile.getCameraViewer()){
			case Configuration.MODE_CAM_IN_APP:
				((RadioButton) findViewById(R.id.rb_in_app)).setChecked(true);
				findViewById(R.id.ly_in_app_config).setVisibility(View.VISIBLE);
				break;
			case Configuration.MODE_CAM_BASIC:
				((RadioButton) findViewById(R.id.rb_basic)).setChecked(true);
				findViewById(R.id.ly_in_app_config).setVisibility(View.INVISIBLE);
				break;
			case Configuration.MODE_CAM_PRO:
				findViewById(R.id.ly_in_app_config).setVisibility(View.INVISIBLE);
				((RadioButton) findViewById(R.id.rb_pro)).setChecked(true);
				break;
		}
		
		
		// Select camera RadioButton 1
		((RadioButton) findViewById(R.id.rb_cam1)).setChecked(true);
		
		// Load the camera attributes
		selectedCam=0;			
		CameraConfiguration camConf=currentProfile.getCameraConfigurations().get(selectedCam);
		((EditText) findViewById(R.id.et_camera_name)).setText(camConf.getName());
		((EditText) findViewById(R.id.et_camera_user_name)).setText(camConf.getUserName());
		((EditText) findViewById(R.id.et_camera_password)).setText(camConf.getPassword());
		((CheckBox) findViewById(R.id.cb_same_as_main_config)).setChecked(camConf.isSameAsMainConfig());
		if(camConf.isSameAsMainConfig()){
			((EditText) findViewById(R.id.et_cam_remote_IP)).setText(currentProfile.getInternetIP());
			((EditText) findViewById(R.id.et_cam_remote_IP)).setEnabled(false);
		}else{
			((EditText) findViewById(R.id.et_cam_remote_IP)).setText(camConf.getInternetConnStr());
			((EditText) findViewById(R.id.et_cam_remote_IP)).setEnabled(true);
		}
		((EditText) findViewById(R.id.et_cam_remote_port)).setText(camConf.getRemotePort());
		((EditText) findViewById(R.id.et_cam_local_IP)).setText(camConf.getLanConnStr());
		((EditText) findViewById(R.id.et_cam_local_port)).setText(camConf.getLocalPort());

		// Brand / model
		settingBrandByProgram=true;
		settingModelByProgram=true;
		// The same brand and model restore as in the camera listener; the flags raised above keep
		// these selections from counting as user edits.
		if(camConf.getBrand().trim().equals(""))
		{
			Spinner spinnerBrand=(Spinner) findViewById(R.id.sp_cam_brand);
			spinnerBrand.setSelection(((ArrayAdapter) spinnerBrand.getAdapter()).getPosition("Brand"));
			initializeModelSpinner("Default");
			Spinner spinnerModelForBrand=(Spinner) findViewById(R.id.sp_cam_model_for_brand);
			spinnerModelForBrand.setSelection(((ArrayAdapter) spinnerModelForBrand.getAdapter()).getPosition("Model"));
		}
		else
		{	
			Spinner spinnerBrand=(Spinner) findViewById(R.id.sp_cam_brand);
			spinnerBrand.setSelection(((ArrayAdapter) spinnerBrand.getAdapter()).getPosition(camConf.getBrand()));
			initializeModelSpinner(camConf.getBrand());
			if(camConf.getModel().trim().equals("")){
				Spinner spinnerModelForBrand=(Spinner) findViewById(R.id.sp_cam_model_for_brand);
				spinnerModelForBrand.setSelection(((ArrayAdapter) spinnerModelForBrand.getAdapter()).getPosition("Model"));						
			}else{
				Spinner spinnerModelForBrand=(Spinner) findViewById(R.id.sp_cam_model_for_brand);
				spinnerModelForBrand.setSelection(((ArrayAdapter) spinnerModelForBrand.getAdapter()).getPosition(camConf.getModel()));						
			}
		}
	}
	
	/**
	 * Finds the model list through reflection on R.array, using the trimmed brand name; for
	 * example, brand " Foo " looks up the field sp_model_for_brand_Foo. When no such field exists,
	 * the exception is printed and the spinner keeps its previous adapter.
	 */
	private void initializeModelSpinner(String brandName){
		// The model list of each brand is looked up by resource name.
		String resourceArrayID="sp_model_for_brand_"+brandName.trim();
		try{
			
			// The field is static, so getInt takes null as its instance.
			int modelForBrandArrayID=R.array.class.getField(resourceArrayID).getInt(null);
			ArrayAdapter<CharSequence> modelForBrandArrayAdapter=ArrayAdapter.createFromResource(findViewById(R.id.sp_cam_model_for_brand).getContext(),modelForBrandArrayID,android.R.layout.simple_spinner_item);
			modelForBrandArrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			Spinner spinnerModelForBrand=(Spinner) findViewById(R.id.sp_cam_model_for_brand);
			spinnerModelForBrand.setAdapter(modelForBrandArrayAdapter);
			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Attaches the listeners that switch to update mode on any change to the form's fields, viewer
	 * radio buttons, spinners or checkbox.
	 */
	private void addContentChangeListener(){
		TextWatcher tw=new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.debug("Debug Button","Text changed listener activated.");
				changeMode(MODE_UPDATE);
			}			
		};
		
		RadioGroup viewerTypeGroup=(RadioGroup) findViewById(R.id.seg_rg_view_type);
		viewerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the in-app viewer shows the in-app settings panel; every other choice hides
				// it and keeps its space.
				changeMode(MODE_UPDATE);
				switch(checkedId){
				case R.id.rb_in_app:
					findViewById(R.id.ly_in_app_config).setVisibility(View.VISIBLE);
					break;
				default:
					findViewById(R.id.ly_in_app_config).setVisibility(View.INVISIBLE);
					break;
				}
				
				
			}});
			
		
		// One listener is shared by both spinners, so the programmatic flags are consumed by
		// whichever spinner fires next.
		AdapterView.OnItemSelectedListener itemSelectListener=new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parentView, View arg1,int idx, long arg3) {
				Logger.debug("Debug Button", "Brand spinner clicked.");
				Logger.debug("Debug Button", "View ID:"+parentView.getId());
				// The flags are checked in order and each clears after one event. When both are
				// set, the next two selection events are ignored, whichever spinner sends them.
				if(settingBrandByProgram) // the hacking way to disable this listener when initializing the spinner.
				{
					settingBrandByProgram=false;
					Logger.debug("Debug Button", "Brand select event skipped.");
				}
				else if(settingModelByProgram)
				{
					settingModelByProgram=false;
					Logger.debug("Debug Button", "Model  select event skipped.");
				}
				else
				{
					changeMode(MODE_UPDATE);
					// Only a brand change reloads the model list; choosing a model just switches
					// to update mode.
					if(parentView.getId()==R.id.sp_cam_brand)
					{
						ArrayAdapter<CharSequence> brandArrayAdapter=(ArrayAdapter<CharSequence>) ((Spinner) findViewById(R.id.sp_cam_brand)).getAdapter();
						String brandName=brandArrayAdapter.getItem(idx).toString();
						// Picking the "Brand" placeholder falls back to the Default model list.
						if(brandName.trim().equals("Brand"))
						{
							initializeModelSpinner("Default");
						}
						else
						{	
							initializeModelSpinner(brandName);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
		};
		((Spinner) findViewById(R.id.sp_cam_brand)).setOnItemSelectedListener(itemSelectListener);
		((Spinner) findViewById(R.id.sp_cam_model_for_brand)).setOnItemSelectedListener(itemSelectListener);
		
		// Writes the same-as-main flag into the camera at once, before update is pressed.
		// Unchecking unlocks the remote field but leaves the main IP text in it.
		CompoundButton.OnCheckedChangeListener checkChangeListener=new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeMode(MODE_UPDATE);
				CameraConfiguration currCamConfig=currentProfile.getCameraConfigurations().get(selectedCam);
				
				currCamConfig.setSameAsMainConfig(isChecked);
				if(isChecked)
				{
					((EditText) findViewById(R.id.et_cam_remote_IP)).setText(currentProfile.getInternetIP());
					((EditText) findViewById(R.id.et_cam_remote_IP)).setEnabled(false);
				}
				else
				{
					((EditText) findViewById(R.id.et_cam_remote_IP)).setEnabled(true);

				}
			}
		};
		((EditText) findViewById(R.id.et_cam_local_IP)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.et_cam_local_port)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.et_cam_remote_IP)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.et_cam_remote_port)).addTextChangedListener(tw);
		
		((EditText) findViewById(R.id.et_camera_name)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.et_camera_user_name)).addTextChangedListener(tw);
		((EditText) findViewById(R.id.et_camera_password)).addTextChangedListener(tw);
		
		((CheckBox) findViewById(R.id.cb_same_as_main_config)).setOnCheckedChangeListener(checkChangeListener);
	}
	
	
	/**
	 * Keeps exactly one of the done and update buttons visible; a mode other than the two
	 * constants changes nothing.
	 */
	private void changeMode(int mode){
		switch (mode){
		case MODE_READ:
			((Button) findViewById(R.id.bt_update_config)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.bt_done_config)).setVisibility(View.VISIBLE);
			break;
		case MODE_UPDATE:
			((Button) findViewById(R.id.bt_done_config)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.bt_update_config)).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Reads cfg.json and replaces SETTINGS.CFGS with the JSON of each profile, in list order,
	 * leaving the other keys such as CURRENT_CFG as they were. JSON or IO errors are printed and
	 * swallowed; a failure before the write leaves the file unchanged.
	 */
	public void writeNewProfileList(ArrayList<Configuration> cfgs){
		try {
			FileInputStream fIn=openFileForRead();
			BufferedReader br=new BufferedReader(new InputStreamReader(fIn));
			// Only the first line is read; this class writes the file as a single line through
			// JSONObject.toString.
			String content=br.readLine();
			br.close();
			fIn.close();
			
			JSONObject root=new JSONObject(content);
			JSONObject settings=(JSONObject) Helper.getObjectAtPath(root, "SETTINGS");
			
			JSONArray jsonCfgs=new JSONArray();
			for(int i=0;i<cfgs.size();i++)
			{
				Logger.debug("JSON", cfgs.get(i).getJSONObject().toString());
				jsonCfgs.put(cfgs.get(i).getJSONObject());
			}
			
			settings.put("CFGS", jsonCfgs);
			
			// MODE_PRIVATE replaces the whole file with the updated root object.
			FileOutputStream fOut=openFileOutput("cfg.json", MODE_PRIVATE);
			OutputStreamWriter osw=new OutputStreamWriter(fOut);
			osw.write(root.toString());
			osw.close();

		} catch (JSONException e) {
			e.printStackTrace();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Opens cfg.json for reading and, if it does not exist yet, first creates it with an empty
	 * skeleton. The caller closes the returned stream.
	 */
	private FileInputStream openFileForRead() throws IOException{
		FileInputStream fIn;
		try{
			fIn=openFileInput("cfg.json");
		}
		catch(FileNotFoundException fnfe){
			// Create the file with an empty configuration set.
			fnfe.printStackTrace();
			FileOutputStream fOut=openFileOutput("cfg.json", MODE_PRIVATE);
			OutputStreamWriter osw=new OutputStreamWriter(fOut);
			// The skeleton has a SETTINGS object with an empty CFGS array and CURRENT_CFG object,
			// so the SETTINGS lookup in writeNewProfileList finds an object to update.
			osw.write("{\"SETTINGS\":{\"CFGS\":[], \"CURRENT_CFG\":{}}}");
			osw.close();
			fIn=openFileInput("cfg.json");
		}
		
		return fIn;
	}
	
	/**
	 * List adapter for profile names; each row shows the name and an arrow image, the selected
	 * arrow appearing only on the row at selectedIdx.
	 */
	class ConfigListAdapter extends ArrayAdapter<String>{
		private Activity context;
		private List<String> items;
		
		public ConfigListAdapter(Activity context, int textViewResourceId,List<String> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			items=objects;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				// Inflates a row only when no recycled view is passed in; recycled rows have both
				// their text and their arrow reset below.
				convertView = context.getLayoutInflater().inflate(R.layout.listview_profile_row, null, true);
			}
			
			TextView tvProfileName=(TextView) convertView.findViewById(R.id.tv_profile_name);
			
			ImageView ivRowSelectedIndicator=(ImageView) convertView.findViewById(R.id.iv_list_item_selected_indicator);
			
			tvProfileName.setText(items.get(position));
			if(position==selectedIdx)
				ivRowSelectedIndicator.setImageResource(R.drawable.engk_btn_rightarrow_selected);
			else
				ivRowSelectedIndicator.setImageResource(R.drawable.engk_btn_rightarrow_not_selected);
			
			return convertView;
		}




		public int getSelectedIdx() {
			return selectedIdx;
		}




		/**
		 * -1 means no row is selected, so every row shows the unselected arrow.
		 */
		private int selectedIdx=-1;
		public void setSelectedIdx(int selectedIdx) {
			this.selectedIdx = selectedIdx;
			// Redraws the rows so the arrow moves to the newly selected one.
			notifyDataSetChanged();
		}


		/**
		 * Only stored and returned here, with a redraw on each change.
		 */
		private boolean enabled=true;
		
		public boolean isEnabled() {
			return enabled;
		}


		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			notifyDataSetChanged();
		}
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		// The up arrow is handled by the android.R.id.home case in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the action bar shows no extra items.
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			case android.R.id.home:
				Logger.debug("Activity_lifecycle","Up button clicked.");
				// Finishes without calling setResult, so the caller gets no profile back; only the
				// done button returns one.
				finish();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

}
