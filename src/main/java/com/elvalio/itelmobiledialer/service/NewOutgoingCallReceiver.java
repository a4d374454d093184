package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

// with the phone's dialer integrated, a GSM call is cancelled and placed through the app instead
final class NewOutgoingCallReceiver extends BroadcastReceiver {
	final DialerService service;

	NewOutgoingCallReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (DialerService.callAllowed
				&& service.prefs.getInt("integratewithdialer", R.id.integrate_native_no) != R.id.integrate_native_no) {
			// Null result data cancels the system's outgoing call before the app places it as a
			// voice call.
			setResultData(null);
			service.startCall(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER), 0);
		}
	}
}
