package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

// Picks the clicked number and offers the call, SMS and chat options for it
final class RowClickListener implements View.OnClickListener {
	final NumberRowAdapter adapter;

	RowClickListener(NumberRowAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View row) {
		// Only digits are kept, matching what the dialer requests send.
		adapter.fragment.phoneNumber = ((NumberRowHolder) row.getTag()).number.replaceAll("\\D", "");
		View details = adapter.fragment.getView();
		details.findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
		// While the options are shown, the number list takes no clicks.
		details.findViewById(R.id.phoneno).setClickable(false);
	}
}
