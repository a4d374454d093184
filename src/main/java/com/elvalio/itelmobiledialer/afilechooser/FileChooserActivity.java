package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

// Browses the external storage and returns the Uri of the file picked
public final class FileChooserActivity extends ListActivity {
	private File directory;
	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDirectory(Environment.getExternalStorageDirectory());
	}

	private void showDirectory(File dir) {
		directory = dir;
		// listFiles returns null for an unreadable directory, so an empty list is shown instead.
		files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		// Entries are sorted by path for a stable order. Directory names get a trailing separator
		// so they stand out from files.
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].isDirectory() ? files[i].getName() + File.separator : files[i].getName();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The position indexes the same array the adapter was built from.
		File file = files[position];
		if (file.isDirectory()) {
			showDirectory(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only at the storage root. Below it, back climbs one level.
		if (directory.equals(Environment.getExternalStorageDirectory())) {
			super.onBackPressed();
		} else {
			showDirectory(directory.getParentFile());
		}
	}
}
