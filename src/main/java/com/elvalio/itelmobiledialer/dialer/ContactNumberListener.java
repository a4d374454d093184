package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ContactNumberListener implements DialogInterface.OnClickListener {
	final RateActivity activity;

	ContactNumberListener(RateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the tapped row in numbers; only digits are kept, so "+1 (555) 0100" becomes
		// "15550100".
		activity.inputView.setText(((String) activity.numbers.get(which)).replaceAll("\\D", ""));
	}
}
