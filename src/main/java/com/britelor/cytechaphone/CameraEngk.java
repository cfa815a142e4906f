/*
 * Lists the cameras from the current configuration that can be reached and have a known MJPEG
 * path. Tapping a name opens CameraViewEngk with the chosen Camera as the "selected_cam" extra.
 * Each stream path comes from a template in a properties file, which the static initializer loads
 * once per class load. A template is picked by upper-cased "brand.model", falling back to the
 * brand alone. The connection mode picks the host, and the template's [host], [user] and [pwd] are
 * filled in.
 */
package com.britelor.cytechaphone;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.britelor.cytechaphone.data.Camera;
import com.britelor.cytechaphone.data.CameraConfiguration;
import com.britelor.cytechaphone.data.Configuration;
import com.britelor.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CameraEngk extends Fragment {
	/**
	 * Static, so every instance shares the templates loaded once by the static block below.
	 */
	private static Properties mjpegPath;
	private View fragmentView;

	private List<Camera> camerasList;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	Bundle savedInstanceState) 
    {
    	fragmentView = inflater.inflate(R.layout.activity_camera_engk, container, false);
    	
    	// Read on every view creation, so the list follows the configuration current at that
    	// moment.
    	currentProfile = getComms().getCurrentCfg();
    	camerasList = initCameraLists(currentProfile.getCameraConfigurations());	    
	    	    
	    // Display a list of camera names
		List<String> camsNameList = new ArrayList<String>();
		
		// Names are added in camerasList order, so a list position in the click handler is also
		// the index of the matching Camera.
		for (Camera cam : camerasList) {
			camsNameList.add(cam.getCameraName());
		}
		
		
		ListView lvCamera = (ListView) findViewById(R.id.lv_camera);
		CameraListAdapter camsAdapter = new CameraListAdapter(CameraEngk.this.getActivity(), 
				R.layout.listview_camera_name_row, R.id.tv_cam_name,camsNameList);
		lvCamera.setAdapter(camsAdapter);
		
		lvCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(), CameraViewEngk.class);
				intent.putExtra("selected_cam", camerasList.get(position));
				startActivity(intent);
				
			}
		});

    	return fragmentView;
    }    
    
    private View findViewById(int resource) {
    	return fragmentView.findViewById(resource);
    }

	
	CommunicationsController getComms() {
		ComfortApp main = (ComfortApp) getActivity().getApplicationContext();
		return main.Comms;	
	}

	@Override
	public void onResume() {
	    super.onResume();
		getComms().sendCommand("I?01");
	  }

	// Load properties from the ipcam_mjpeg_path.properties file
	private static void loadProperties()
	{
		mjpegPath = new Properties();
		// A relative resource name, resolved against the package of CameraEngk.
		InputStream in = CameraEngk.class.getResourceAsStream("ipcam_mjpeg_path.properties");
		try {
			mjpegPath.load(in);
			in.close();
		} catch (IOException e) {
			// A read failure is only printed; any lookup then finds no template and that camera is
			// skipped.
			e.printStackTrace();
		}
	}

	static {
		loadProperties();
	}

	// Camera Adapter
	class CameraListAdapter extends ArrayAdapter<String> {

		public CameraListAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

	}

	//
	// Fill a container with any available cameras configured for MJPEG
	//
	private List<Camera> initCameraLists(List<CameraConfiguration> cameraConfigs)
	{
		List<Camera> camerasList = new ArrayList<Camera>();
		for (CameraConfiguration camConfig : cameraConfigs) {

			// Skips a configuration that has no internet or LAN host at all, or no brand.
			if((camConfig.getInternetConnStr().trim().equals("") && camConfig.getLanConnStr().trim().equals("")) || camConfig.getBrand().equals(""))
				 continue;  // Can't define an empty cam

			// Get location info
			String hostName = "";
			// The host comes from the current mode's fields plus an optional port. For example,
			// host "h" with port "80" gives "h:80", and a blank port gives just "h".
			if(getComms().getCurrentCfg().getConnectionMode() == Configuration.MODE_INTERNET) {  // WAN
				String internetHostName = camConfig.getInternetConnStr().trim(); 
				String internetPort = camConfig.getRemotePort().trim();
				if(!internetHostName.equals("")) {
					hostName = internetHostName;
					if(!internetPort.equals("")){
						hostName += ":" + internetPort;
					}
				} 
			}
			else {  // must be LAN
				String lanHostName = camConfig.getLanConnStr().trim();
				String lanPort = camConfig.getLocalPort().trim(); 
				if(!lanHostName.equals("")) {
					hostName = lanHostName;
					if(!lanPort.equals("")){
						hostName += ":" + lanPort;
					}
				}
			}
			// A camera that only has a host for the other mode is skipped here.
			if(hostName.trim().equals("")) {
				continue;
			}
			
			// location and credentials
			String key = camConfig.getBrand() + "." + camConfig.getModel();  
			
			// For brand "abc" and model "x1", "ABC.X1" is tried first, then "ABC". If neither
			// exists, path is null.
			String path = mjpegPath.getProperty(key.toUpperCase(), mjpegPath.getProperty(camConfig.getBrand().toUpperCase())); 

			if(path != null && !path.equals("")) {
				
				String fullMjpegPath = path;
				// Every occurrence of each placeholder is replaced, so a template can use [host]
				// more than once.
				fullMjpegPath = fullMjpegPath.replace("[host]", hostName);
				fullMjpegPath = fullMjpegPath.replace("[user]", camConfig.getUserName());
				fullMjpegPath = fullMjpegPath.replace("[pwd]",	camConfig.getPassword());

				// Create and Add Camera Object			
				Camera camera = new Camera(51,camConfig.getName().trim(),fullMjpegPath,camConfig.getUserName(),camConfig.getPassword());
				
				camerasList.add(camera);

				// The template is logged, not the filled path, so the credentials stay out of the log.
				Logger.debug("Camera", "Path: " + path + " on " + hostName);
			}

		}
		
		return camerasList;
	}

	/**
	 * Set in onCreateView before initCameraLists reads it.
	 */
	private Configuration currentProfile;



}
