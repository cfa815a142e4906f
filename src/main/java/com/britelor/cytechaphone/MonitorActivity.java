/*
 * Each of the four buttons plays a click and opens its monitoring screen for a result. Buttons and
 * screens are paired by index in the two arrays, which must stay the same length and order.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the classic monitoring screens: zones, alarms, trouble and the help page.
 */
public class MonitorActivity extends Activity {
	private final int[] buttons = { R.id.mn_btn_zones, R.id.mn_btn_alarms, R.id.mn_btn_trouble, R.id.mn_btn_info };
	private final Class<?>[] screens = { ZoneActivity.class, AlarmActivity.class, TroubleActivity.class, InfoActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor);
		for (int i = 0; i < buttons.length; i++) {
			// A final copy gives each listener its own screen class, since the loop index cannot
			// be captured.
			final Class<?> screen = screens[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((ComfortApp) getApplicationContext()).soundClick();
					startActivityForResult(new Intent(v.getContext(), screen), 0);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 69 means log out: pass it up so the dashboard closes too.
		if (resultCode == 69) {
			setResult(69);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
