package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

public final class NumberFormatter {

	public static String format(String number, SharedPreferences prefs) {
		String access = prefs.getString("access", "");
		// The comma is a dial pause after the access number: "123" and "456" give "123,456". An
		// empty access leaves the number unchanged.
		return access.length() == 0 ? number : access + "," + number;
	}
}
