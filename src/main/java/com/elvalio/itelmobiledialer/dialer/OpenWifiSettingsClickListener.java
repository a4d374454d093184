/*
 * Dialog button handler that opens the system Wi-Fi settings and then runs the root activity's
 * finishWifiSetup helper.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenWifiSettingsClickListener implements DialogInterface.OnClickListener {
	final RootActivity activity;
	OpenWifiSettingsClickListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// This is the standard Settings.ACTION_WIFI_SETTINGS action. startActivity does not wait,
		// so finishWifiSetup runs at once, not after the user returns.
		this.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		RootActivity.finishWifiSetup(this.activity);
	}
}
