package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class DialpadReceiver extends BroadcastReceiver {
	final RateActivity activity;

	DialpadReceiver(RateActivity activity) {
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
		if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_info"))
			activity.setInfoText(bundle.getString("com.elvalio.itelmobiledialer.message.update_info"));
		else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image"))
			activity.setStatusIcon(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
		else if (bundle.containsKey("rate_duration"))
			activity.outputView.setText(bundle.getString("rate_duration"));
	}
}
