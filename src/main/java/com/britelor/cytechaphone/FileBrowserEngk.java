/*
 * Browses external storage one folder at a time and shows only subfolders and .jcrlccip files,
 * sorted by path. When the folder has a parent, a ".." row leads to it. Tapping a folder lists it
 * in place, while tapping a file returns result 40 with the file's name and absolute path.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a configuration file (.jcrlccip) from external storage where the system document picker
 * is missing. A tapped folder opens; a tapped file returns result 40 with file_name and file_path.
 */
public class FileBrowserEngk extends Activity {
	private File currentDir;
	/**
	 * Parallel to the adapter's names, so a row's position indexes the File it shows.
	 */
	private final ArrayList<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_browser_engk);

		((ListView) findViewById(R.id.lv_files)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The ".." row holds the parent File itself, so it opens like any folder.
				File picked = entries.get(position);
				if (picked.isDirectory()) {
					showFolder(picked);
				} else {
					Intent result = new Intent();
					result.putExtra("file_name", picked.getName());
					result.putExtra("file_path", picked.getAbsolutePath());
					setResult(40, result);
					finish();
				}
			}
		});
		showFolder(Environment.getExternalStorageDirectory());
	}

	private void showFolder(File dir) {
		currentDir = dir;
		entries.clear();
		ArrayList<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles returns null when the folder cannot be read, and then only ".." is shown.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				// Folder names end in "/"; files are kept only when their name ends with "." plus
				// the extension.
				if (f.isDirectory() || f.getName().endsWith("." + SetupMainConfigEngk.CONFIG_FILE_EXTENSION)) {
					entries.add(f);
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
		setTitle(currentDir.getAbsolutePath());
		((ListView) findViewById(R.id.lv_files)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}
}
