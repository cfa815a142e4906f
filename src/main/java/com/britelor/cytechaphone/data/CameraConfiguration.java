/*
 * Holds one camera's settings (name, internet and LAN connection strings with their ports, brand,
 * model, login and two flags) and converts them to and from a JSONObject with fixed upper-case
 * keys. The JSON constructor and getJSONObject use the same eleven keys, so the output of one can
 * be passed to the other. Configuration keeps a list of these and serialises each one through
 * these two methods.
 */
package com.britelor.cytechaphone.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraConfiguration implements Serializable {
	private static final long serialVersionUID = 5622393524022300854L;
	/**
	 * Fields that a constructor does not set keep these defaults: empty strings, active false and
	 * sameAsMainConfig true.
	 */
	private String name = "", internetConnStr = "", lanConnStr = "", remotePort = "", localPort = "", brand = "",
			model = "", userName = "", password = "";
	private boolean active = false, sameAsMainConfig = true;

	/**
	 * Repeats the field defaults; Configuration uses this for each empty camera slot.
	 */
	public CameraConfiguration() {
		super();
		name = "";
		internetConnStr = "";
		lanConnStr = "";
		active = false;
		remotePort = "";
		localPort = "";
		brand = "";
		model = "";
		userName = "";
		password = "";
		sameAsMainConfig = true;
	}

	/**
	 * Leaves active at its default of false, so setActive is needed to switch the camera on.
	 */
	public CameraConfiguration(String pName, String pIcs, String pRemotePort, String pLcs, String pLocalPort,
			String pBrand, String pModel, String pUserName, String pPassword, boolean pSameAsMainConfig) {
		super();
		name = pName;
		internetConnStr = pIcs;
		remotePort = pRemotePort;
		lanConnStr = pLcs;
		localPort = pLocalPort;
		brand = pBrand;
		model = pModel;
		userName = pUserName;
		password = pPassword;
		sameAsMainConfig = pSameAsMainConfig;
	}

	/**
	 * Sets only the name, both connection strings and active; the ports, brand, model and login
	 * stay empty and sameAsMainConfig stays true.
	 */
	public CameraConfiguration(String pName, String pIcs, String pLcs, boolean pActive) {
		super();
		name = pName;
		internetConnStr = pIcs;
		lanConnStr = pLcs;
		active = pActive;
	}

	/**
	 * Reads the keys in order and stops at the first missing one, printing and swallowing the
	 * JSONException. Fields read before that point are kept and the rest keep their defaults. For
	 * example, an object without "LOCAL_PORT" keeps the name, internet string, remote port and LAN
	 * string, but active is false and the brand is empty.
	 */
	public CameraConfiguration(JSONObject jsono) {
		try {
			name = jsono.getString("NAME");
			internetConnStr = jsono.getString("INTERNET_STR");
			remotePort = jsono.getString("REMOTE_PORT");
			lanConnStr = jsono.getString("LAN_STR");
			localPort = jsono.getString("LOCAL_PORT");
			active = jsono.getBoolean("ACTIVE_BOOL");
			brand = jsono.getString("CAM_BRAND");
			model = jsono.getString("CAM_MODEL");
			userName = jsono.getString("USERNAME");
			password = jsono.getString("PASSWORD");
			sameAsMainConfig = jsono.getBoolean("SAME_AS_MAIN_CONFIG_BOOL");
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * The flags are written as JSON booleans, which the JSON constructor reads back with
	 * getBoolean; a JSONException from put is passed to the caller.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("NAME", this.getName());
		o.put("INTERNET_STR", this.getInternetConnStr());
		o.put("REMOTE_PORT", remotePort);
		o.put("LAN_STR", this.getLanConnStr());
		o.put("LOCAL_PORT", localPort);
		o.put("ACTIVE_BOOL", active);
		o.put("CAM_BRAND", brand);
		o.put("CAM_MODEL", model);
		o.put("USERNAME", userName);
		o.put("PASSWORD", password);
		o.put("SAME_AS_MAIN_CONFIG_BOOL", sameAsMainConfig);
		return o;
	}

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		name = pName;
	}

	public String getInternetConnStr() {
		return internetConnStr;
	}

	public boolean getActive() {
		return active;
	}

	public void setInternetConnStr(String pInternetConnStr) {
		internetConnStr = pInternetConnStr;
	}

	public String getLanConnStr() {
		return lanConnStr;
	}

	public void setLanConnStr(String pLanConnStr) {
		lanConnStr = pLanConnStr;
	}

	public void setActive(boolean pActive) {
		active = pActive;

	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(String remotePort) {
		this.remotePort = remotePort;
	}

	public String getLocalPort() {
		return localPort;
	}

	public void setLocalPort(String localPort) {
		this.localPort = localPort;
	}

	public boolean isSameAsMainConfig() {
		return sameAsMainConfig;
	}

	public void setSameAsMainConfig(boolean sameAsMainConfig) {
		this.sameAsMainConfig = sameAsMainConfig;
	}

}
