package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

// Asks the dialer service to start a call, chat or SMS with the number of the clicked row
class DialerRequestClickListener implements View.OnClickListener {
	private final NumberRowAdapter adapter;
	private final String request;

	DialerRequestClickListener(NumberRowAdapter adapter, String request) {
		this.adapter = adapter;
		this.request = request;
	}

	@Override
	public final void onClick(View button) {
		// The button must sit directly in the row view whose tag is the NumberRowHolder; deeper
		// nesting breaks this cast.
		NumberRowHolder holder = (NumberRowHolder) ((View) button.getParent()).getTag();
		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The request name is the extra key, e.g. "startsms", and only digits are sent as its
		// value.
		dialerIntent.putExtra(request, holder.number.replaceAll("\\D", ""));
		LocalBroadcastManager.getInstance(adapter.getContext()).sendBroadcast(dialerIntent);
	}
}
