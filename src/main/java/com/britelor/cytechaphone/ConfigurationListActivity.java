/*
 * Shows the profiles read from cfg.json and writes the list back after each add or edit. A tap
 * returns result 42 with the picked Configuration in current_cfg. A long tap opens
 * ConfigurationDetailActivity with action "edit", the profile and its position, and the Add button
 * opens it with action "add". A result 42 from the detail screen is saved through SetupEngk's
 * helpers, and the list is then reread from the file.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.britelor.cytechaphone.data.Configuration;

import java.util.ArrayList;

/**
 * The classic profile list over cfg.json. A tap picks a profile (result 42 with current_cfg), a
 * long tap edits it and Add makes a new one, both in ConfigurationDetailActivity.
 */
public class ConfigurationListActivity extends Activity {
	/**
	 * Positions in this list match the rows of the ListView, since both come from the same read.
	 */
	private ArrayList<Configuration> profileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration_list);

		ListView lvProfiles = (ListView) findViewById(R.id.lv_cfg_list);
		lvProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ConfigurationListActivity.this, CytechAPhoneActivity.class);
				intent.putExtra("intent_source", ConfigurationListActivity.class.getName());
				intent.putExtra("current_cfg", profileList.get(position));
				// Result code 42 is what the calling screens check to take current_cfg.
				setResult(42, intent);
				finish();
			}
		});
		lvProfiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = detailIntent("edit");
				intent.putExtra("current_cfg", profileList.get(position));
				// The position goes along so that an edit can replace the same entry.
				intent.putExtra("pos", position);
				startActivityForResult(intent, 0);
				return true;
			}
		});
		findViewById(R.id.bt_cfg_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(detailIntent("add"), 0);
			}
		});
		showProfiles();
	}

	private Intent detailIntent(String action) {
		Intent intent = new Intent(this, ConfigurationDetailActivity.class);
		intent.putExtra("intent_source", ConfigurationListActivity.class.getName());
		intent.putExtra("action", action);
		return intent;
	}

	private void showProfiles() {
		// The list is reread from cfg.json each time, so the rows show what was last written.
		profileList = SetupEngk.readProfileList(this);
		ArrayList<String> names = new ArrayList<String>();
		for (Configuration cfg : profileList) names.add(cfg.getName());
		((ListView) findViewById(R.id.lv_cfg_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 42) {
			Configuration cfg = (Configuration) data.getSerializableExtra("current_cfg");
			int position = data.getIntExtra("position", -1);
			// An edit with a position of 0 or more replaces that entry. Anything else is added
			// with the next free id.
			if ("edit".equalsIgnoreCase(data.getStringExtra("action")) && position >= 0) {
				profileList.set(position, cfg);
			} else {
				SetupEngk.addProfile(profileList, cfg);
			}
			// The whole list is written back before it is reread, so the shown rows come from the
			// file.
			SetupEngk.writeProfileList(this, profileList);
			showProfiles();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
