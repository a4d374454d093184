package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.util.DeviceUtils;

final class ConnectivityReceiver extends BroadcastReceiver {
	final DialerService service;

	ConnectivityReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only a connected network triggers a refresh; losing the connection leaves registration
		// alone.
		if (DeviceUtils.isNetworkConnected(context)) {
			service.startRegistrationRefresh();
		}
	}
}
