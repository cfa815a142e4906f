/*
 * Lists the profiles from cfg.json and opens the tapped one in SetupMainConfigEngk, passing its
 * position and the whole list. Add gives a new profile the next free id and a numbered name, saves
 * the list, then opens that profile. The static helpers read, write and number profiles, and
 * ConfigurationListActivity uses them as well.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.britelor.cytechaphone.data.Configuration;
import com.britelor.java.Helper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the profiles of cfg.json; a new one is stored and opened at once in SetupMainConfigEngk. A
 * result 42 from there is handed on to LoginEngk.
 */
public class SetupEngk extends Activity {
	private ArrayList<Configuration> profileList;
	/**
	 * Holds the row names shown by the adapter, in the same order as profileList.
	 */
	private ArrayList<String> profilesNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_engk);

		ListView lvProfiles = (ListView) findViewById(R.id.lv_profiles);
		lvProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openProfile(position);
			}
		});

		Button btnAdd = (Button) findViewById(R.id.bt_add_profile);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Configuration cfg = new Configuration();
				addProfile(profileList, cfg);
				// The name uses the size after the add, so a third profile is called "New Profile
				// 3".
				cfg.setName("New Profile " + profileList.size());
				profilesNameList.add(cfg.getName());
				// Saved before opening, so the new profile is in cfg.json even if editing is
				// abandoned.
				writeProfileList(SetupEngk.this, profileList);
				openProfile(profileList.size() - 1);
			}
		});
		showProfiles();
	}

	private void showProfiles() {
		profileList = readProfileList(this);
		profilesNameList = new ArrayList<String>();
		for (Configuration cfg : profileList) profilesNameList.add(cfg.getName());
		((ListView) findViewById(R.id.lv_profiles)).setAdapter(new ArrayAdapter<String>(this,
				R.layout.listview_profile_row, R.id.tv_profile_name, profilesNameList));
	}

	private void openProfile(int position) {
		Intent intent = new Intent(this, SetupMainConfigEngk.class);
		intent.putExtra("selected_profile", position);
		// The whole list goes along with the selected index, so the editor can change any entry.
		intent.putExtra("profile_list", profileList);
		intent.putExtra("profile_name_list", profilesNameList);
		startActivityForResult(intent, 0);
	}

	/**
	 * The profiles stored under SETTINGS:CFGS of cfg.json; none when there is no file yet.
	 */
	static ArrayList<Configuration> readProfileList(Context context) {
		ArrayList<Configuration> cfgs = new ArrayList<Configuration>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput("cfg.json")));
			// Only the first line is read; writeProfileList writes the JSON on one line.
			String content = br.readLine();
			br.close();
			JSONArray jsonCfgs = (JSONArray) Helper.getObjectAtPath(new JSONObject(content), "SETTINGS:CFGS");
			for (int i = 0; i < jsonCfgs.length(); i++) cfgs.add(new Configuration(jsonCfgs.getJSONObject(i)));
		} catch (FileNotFoundException fnfe) {
			// no profile stored yet
		} catch (Exception e) {
			// A file that cannot be parsed is logged and gives an empty or partial list.
			e.printStackTrace();
		}
		return cfgs;
	}

	/** Writes the profiles to SETTINGS:CFGS of cfg.json. */
	static void writeProfileList(Context context, ArrayList<Configuration> cfgs) {
		try {
			JSONArray jsonCfgs = new JSONArray();
			for (Configuration cfg : cfgs) jsonCfgs.put(cfg.getJSONObject());
			JSONObject settings = new JSONObject();
			settings.put("CFGS", jsonCfgs);
			// CURRENT_CFG is rewritten empty on every save.
			settings.put("CURRENT_CFG", new JSONObject());
			// MODE_PRIVATE replaces the whole file; profiles left out of cfgs are lost.
			OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput("cfg.json", Context.MODE_PRIVATE));
			osw.write(new JSONObject().put("SETTINGS", settings).toString());
			osw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Adds a profile with the next free id. */
	static void addProfile(ArrayList<Configuration> cfgs, Configuration cfg) {
		int id = 0;
		// The id is one more than the largest present: ids 0 and 3 give 4, and an empty list gives
		// 0.
		for (Configuration c : cfgs) id = Math.max(id, c.getId() + 1);
		cfg.setId(id);
		cfgs.add(cfg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked profile is handed on and this screen closes. Any other result rereads cfg.json,
		// so the list shows what is stored.
		if (resultCode == 42) {
			setResult(42, data);
			finish();
		} else {
			showProfiles();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
