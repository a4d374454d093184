package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class DialpadStatusReceiver extends BroadcastReceiver {
	final AboutActivity activity;

	DialpadStatusReceiver(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Broadcasts without extras are ignored.
		if (bundle == null)
			return;

		// Only the first key found, in this order, is applied; later keys in the same broadcast
		// are dropped.
		if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_display_status"))
			activity.setStatusText(bundle.getString("com.elvalio.itelmobiledialer.message.update_display_status"));
		else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image"))
			activity.setRegistrationStatus(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
	}
}
