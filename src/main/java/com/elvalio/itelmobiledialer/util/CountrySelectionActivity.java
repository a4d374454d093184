package com.elvalio.itelmobiledialer.util;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// Lists the dialing codes; the one picked goes back as the extra "CountryCode".
public class CountrySelectionActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CountryCodes.dialingCodes));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("CountryCode", CountryCodes.dialingCodes[position]));
		finish();
	}
}
