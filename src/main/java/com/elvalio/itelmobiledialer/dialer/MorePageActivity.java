package com.elvalio.itelmobiledialer.dialer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class MorePageActivity extends ListActivity {
	/**
	 * Row position indexes this array, so its order must match R.array.more_entries; a longer
	 * string array would throw on a click past the end.
	 */
	private static final Class<?>[] SCREENS = { TopUpLogReportActivity.class, MoneyTransferActivity.class, RateActivity.class,
			AboutActivity.class, RetailSettingsActivity.class, SettingsChangeActivity.class, Options.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.more_entries)));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		startActivity(new Intent(this, SCREENS[position]));
	}
}
