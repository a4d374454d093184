package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// a call-through is being placed: the dial pad is cleared
final class OutgoingCallReceiver extends BroadcastReceiver {
	final DialerService service;

	OutgoingCallReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any broadcast received here clears the number, whatever the intent holds.
		service.clearNumber();
	}
}
