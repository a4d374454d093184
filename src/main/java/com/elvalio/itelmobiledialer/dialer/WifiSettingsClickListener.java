/*
 * Opens the system Wi-Fi settings screen from a dialog button, then lets the dialer activity
 * respond through onWifiSettingsOpened.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener {

	final ITelMobileDialerGUI gui;
	
	WifiSettingsClickListener(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}

	public final void onClick(DialogInterface dialog, int which) {
		gui.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		ITelMobileDialerGUI.onWifiSettingsOpened(gui);
	}
}
