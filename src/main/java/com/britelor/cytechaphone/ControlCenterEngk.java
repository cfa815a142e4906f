package com.britelor.cytechaphone;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * Holds the dashboard and, on a second page, the cameras. Both stay added; switching only shows
 * one and hides the other, so the dashboard's pager is never rebuilt.
 */
public class ControlCenterEngk extends Activity {
	private Fragment dashboard, cameras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_center_engk);

		dashboard = new DashboardEngk();
		cameras = new CameraEngk();
		// Both pages go into one container, and the cameras are hidden in the same commit, so the
		// dashboard shows first.
		getFragmentManager().beginTransaction().add(R.id.fl_control_center, dashboard)
				.add(R.id.fl_control_center, cameras).hide(cameras).commit();

		findViewById(R.id.bt_dashboard_page).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(dashboard, cameras);
			}
		});
		findViewById(R.id.bt_camera_page).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(cameras, dashboard);
			}
		});
	}

	private void showPage(Fragment shown, Fragment hidden) {
		// Both changes are in one transaction, so the two pages never show together.
		getFragmentManager().beginTransaction().hide(hidden).show(shown).commit();
	}
}
