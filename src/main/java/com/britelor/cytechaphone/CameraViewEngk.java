package com.britelor.cytechaphone;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.britelor.cytechaphone.data.Camera;

/**
 * Shows the stream of the camera picked in CameraEngk, titled with the camera's name.
 */
public class CameraViewEngk extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_view_engk);

		// The picking screen must put the camera under selected_cam, because both the title and
		// the stream come from it.
		Camera camera = (Camera) getIntent().getSerializableExtra("selected_cam");
		setTitle(camera.getCameraName());
		((WebView) findViewById(R.id.wv_camera)).loadUrl(camera.getCameraUrl());
	}
}
