package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class SplashBroadcastReceiver extends BroadcastReceiver {
	final SplashScreen splash;

	SplashBroadcastReceiver(SplashScreen splash) {
		this.splash = splash;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;

		// Only the first matching key is acted on, in this order; a broadcast with none of them is
		// ignored.
		if (extras.containsKey("operator_name"))
			splash.handler.post(splash.launchTask);
		else if (extras.containsKey("get_operator"))
			splash.runPendingTask();
		else if (extras.containsKey("exit"))
			splash.finish();
	}
}
