package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.HashSet;

// Picks app users for a new chat or group or for adding to a group; or, with showonlygroupmembers, some of the group's members
public final class IMSPeopleSelectionActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, TextWatcher {
	/**
	 * Static, so numbers can be added while no instance of this screen exists.
	 */
	static HashSet<String> refreshNumbers = new HashSet<String>();
	boolean showOnlyGroupMembers;
	/**
	 * In member mode this holds the existing numbers. Otherwise it holds the search text, and null
	 * when the box is empty.
	 */
	String filter;
	CallLogDatabase database;
	View selectionBar;
	AsyncImageLoader imageFetcher;
	private PeopleSelectionAdapter adapter;
	private EditText groupNameInput;

	/**
	 * Records a number whose picture changed. The set keeps each number only once.
	 */
	static void onContactImageUpdated(String number) {
		refreshNumbers.add(number);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_people_selection);
		database = CallLogDatabase.getInstance(this);
		showOnlyGroupMembers = getIntent().getBooleanExtra("showonlygroupmembers", false);
		// In member mode the filter is the existing numbers joined with commas. The search box is
		// hidden below, so typing cannot replace this filter.
		if (showOnlyGroupMembers) {
			filter = DeviceUtils.joinStrings(",", getIntent().getStringArrayExtra("existingnumbers"));
		}
		groupNameInput = (EditText) findViewById(R.id.group_name);
		// When this field is hidden it cannot be edited, so the result carries an empty group
		// name.
		groupNameInput.setVisibility(getIntent().getBooleanExtra("showgroupname", false) ? View.VISIBLE : View.GONE);
		selectionBar = findViewById(R.id.selection_bar);
		findViewById(R.id.done_button).setOnClickListener(this);
		EditText search = (EditText) findViewById(R.id.people_search);
		search.setVisibility(showOnlyGroupMembers ? View.GONE : View.VISIBLE);
		search.addTextChangedListener(this);

		imageFetcher = new AsyncImageLoader(this);
		// Placeholder shown until a contact picture is loaded.
		imageFetcher.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
		imageFetcher.addImageCache(getSupportFragmentManager(), new ImageCacheConfig(this, "propicthumbs"));
		imageFetcher.initDiskCache();

		adapter = new PeopleSelectionAdapter(this);
		ListView peopleList = (ListView) findViewById(R.id.people_list);
		peopleList.setAdapter(adapter);
		peopleList.setOnScrollListener(new PeopleScrollListener(this));
		// Loader 0 builds the people list. The search box restarts it under the same id.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Only the done button is wired to this. It returns the selected numbers and the group name.
	 */
	@Override
	public void onClick(View view) {
		Intent result = new Intent();
		result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
		result.putExtra("groupname", groupNameInput.getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}

	// typing in the search box lists the users whose number or name holds the text
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// Empty text becomes null rather than an empty filter.
		filter = text.length() == 0 ? null : text.toString();
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable text) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending image loads may end early while the screen is hidden. The cache is written out
		// on every pause.
		imageFetcher.setPauseWork(false);
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is closed only here. onPause only flushes it, so the cache stays usable after
		// resume.
		imageFetcher.closeCache();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new PeopleCursorLoader(this, this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		adapter.swapCursor((Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}
}
