package com.elvalio.itelmobiledialer.util;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.TreeSet;

// Lists the countries with their dialing codes; the code picked goes back as the extra "CountryCode".
public class CountrySelectionActivity extends ListActivity {
	/**
	 * Built from the same sorted region set as CountryCodes, so indexOfIso always finds each
	 * entry.
	 */
	private final String[] regions = new TreeSet<String>(PhoneNumberUtil.getInstance().getSupportedRegions()).toArray(new String[0]);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] entries = new String[regions.length];
		for (int i = 0; i < regions.length; i++) {
			// A locale with an empty language names the country in the device's default language.
			entries[i] = new Locale("", regions[i]).getDisplayCountry() + " +" + dialingCode(i);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
	}

	private String dialingCode(int position) {
		return CountryCodes.dialingCodes[CountryCodes.indexOfIso(regions[position])];
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The code goes back without the '+', for example "44".
		setResult(RESULT_OK, new Intent().putExtra("CountryCode", dialingCode(position)));
		finish();
	}
}
