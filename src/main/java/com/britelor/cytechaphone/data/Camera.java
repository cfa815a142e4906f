package com.britelor.cytechaphone.data;

import java.io.Serializable;

/**
 * A camera ready to be viewed: its name and the full MJPEG stream URL built from its settings.
 */
public class Camera implements Serializable {
	/**
	 * Kept fixed so that a serialized Camera still reads back after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private final int id;
	private final String cameraName, cameraUrl, userName, password;

	public Camera(int _id, String _cameraName, String _cameraUrl, String _userName, String _password) {
		id = _id;
		cameraName = _cameraName;
		cameraUrl = _cameraUrl;
		userName = _userName;
		password = _password;
	}

	public String getCameraName() {
		return cameraName;
	}

	public String getCameraUrl() {
		return cameraUrl;
	}
}
