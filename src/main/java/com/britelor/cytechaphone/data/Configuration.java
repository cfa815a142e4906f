/*
 * Holds one connection profile: internet and LAN addresses and ports, a passcode, an access file
 * name, a connection mode, a camera viewer mode and a list of camera settings. The JSON
 * constructor and getJSONObject convert it to and from a JSONObject, and each camera is handed to
 * CameraConfiguration's own JSON methods inside the "CAMERAS" array. Both constructors leave
 * exactly NUM_CAMS cameras in the list. getCameraConfigurations returns the live list, and the
 * setter replaces it, so callers can change that count.
 */
package com.britelor.cytechaphone.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration implements Serializable {
	private static final long serialVersionUID = 9071243085566241481L;
	/**
	 * Values for connectionMode; the setter and the JSON constructor accept any integer, so
	 * callers must keep the value in range.
	 */
	public static final int MODE_INTERNET = 1;
	public static final int MODE_LAN = 2;
	public static final int NUM_CAMS = 4;

	/**
	 * Values for cameraViewer; MODE_CAM_IN_APP is also the value used when the JSON has no
	 * "CAMERA_VIEWER" key.
	 */
	public static final int MODE_CAM_IN_APP = 1;
	public static final int MODE_CAM_BASIC = 2;
	public static final int MODE_CAM_PRO = 3;

	/**
	 * A profile built without JSON keeps id -1 until setId assigns one.
	 */
	private Integer id = -1;
	private String name = "", internetIP = "", internetPort = "", lanIP = "", lanPort = "", passcode = "",
			accessFilename = "";
	private Integer connectionMode = MODE_INTERNET, cameraViewer = MODE_CAM_IN_APP;
	private ArrayList<CameraConfiguration> cameraConfigurations = new ArrayList<CameraConfiguration>();

	public Configuration() {
		super();
		id = -1;
		name = "";
		internetIP = "";
		internetPort = "";
		lanIP = "";
		lanPort = "";
		passcode = "";
		accessFilename = "";
		connectionMode = MODE_INTERNET;
		cameraViewer = MODE_CAM_IN_APP;
		cameraConfigurations = new ArrayList<CameraConfiguration>();
		for (int i = 0; i < NUM_CAMS; i++) {
			cameraConfigurations.add(new CameraConfiguration());
		}
	}

	/**
	 * Reads the keys in order; a missing key other than "CAMERA_VIEWER" ends reading with a
	 * printed trace, and fields read before it are kept. If "ID" is missing, every field keeps its
	 * initial default, and the still-empty initial camera list is padded to NUM_CAMS below.
	 */
	public Configuration(JSONObject jsono) {
		super();
		try {
			id = jsono.getInt("ID");
			name = jsono.getString("NAME");
			internetIP = jsono.getString("INTERNET_IP");
			internetPort = jsono.getString("INTERNET_PORT");
			lanIP = jsono.getString("LAN_IP");
			lanPort = jsono.getString("LAN_PORT");
			passcode = jsono.getString("PASSCODE");
			accessFilename = jsono.getString("ACCESS_FILENAME");
			connectionMode = jsono.getInt("CONNECTION_MODE");
			// This is the only optional key, so JSON without a viewer mode loads with the in-app
			// viewer.
			try {
				cameraViewer = jsono.getInt("CAMERA_VIEWER");
			} catch (JSONException je) {
				cameraViewer = MODE_CAM_IN_APP;
			}
			// The list is replaced before the array is read; a short "CAMERAS" array is filled up
			// with empty cameras below.
			cameraConfigurations = new ArrayList<CameraConfiguration>();
			JSONArray jCamArray = jsono.getJSONArray("CAMERAS");
			// Exactly NUM_CAMS entries are read; any further entries in the array are ignored.
			for (int i = 0; i < NUM_CAMS; i++) {
				cameraConfigurations.add(new CameraConfiguration(jCamArray.getJSONObject(i)));
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		// Every profile holds NUM_CAMS cameras, so callers can index cameras 0 to 3.
		while (cameraConfigurations.size() < NUM_CAMS) {
			cameraConfigurations.add(new CameraConfiguration());
		}
	}

	/**
	 * Writes every camera in the list, whatever its size, after the scalar keys. A default profile
	 * gives a "CAMERAS" array of four objects with empty strings, and a JSONException from any
	 * camera is passed to the caller.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("ID", this.getId());
		o.put("NAME", this.getName());
		o.put("INTERNET_IP", this.getInternetIP());
		o.put("INTERNET_PORT", this.getInternetPort());
		o.put("LAN_IP", this.getLanIP());
		o.put("LAN_PORT", this.getLanPort());
		o.put("PASSCODE", this.passcode);
		o.put("ACCESS_FILENAME", this.getAccessFilename());
		o.put("CONNECTION_MODE", this.getConnectionMode());
		o.put("CAMERA_VIEWER", this.getCameraViewer());
		JSONArray jCamArray = new JSONArray();
		for (int i = 0; i < cameraConfigurations.size(); i++) {
			jCamArray.put((getCameraConfigurations().get(i)).getJSONObject());
		}
		o.put("CAMERAS", jCamArray);
		return o;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer _id) {
		id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getInternetIP() {
		return internetIP;
	}

	public void setInternetIP(String _internetIP) {
		internetIP = _internetIP;
	}

	public String getInternetPort() {
		return internetPort;
	}

	public void setInternetPort(String internetPort) {
		this.internetPort = internetPort;
	}

	public String getLanIP() {
		return lanIP;
	}

	public void setLanIP(String _lanIP) {
		lanIP = _lanIP;
	}

	public String getLanPort() {
		return lanPort;
	}

	public void setLanPort(String lanPort) {
		this.lanPort = lanPort;
	}

	public String getAccessFilename() {
		return accessFilename;
	}

	public void setAccessFilename(String _accessFilename) {
		accessFilename = _accessFilename;
	}

	public Integer getConnectionMode() {
		return connectionMode;
	}

	public void setConnectionMode(Integer _connectionMode) {
		connectionMode = _connectionMode;
	}

	public Integer getCameraViewer() {
		return cameraViewer;
	}

	public void setCameraViewer(Integer cameraViewer) {
		this.cameraViewer = cameraViewer;
	}

	public ArrayList<CameraConfiguration> getCameraConfigurations() {
		return cameraConfigurations;
	}

	public void setCameraConfigurations(ArrayList<CameraConfiguration> _cameraConfigurations) {
		cameraConfigurations = _cameraConfigurations;
	}

	public String getPasscode() {
		return passcode;
	}

	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

}
