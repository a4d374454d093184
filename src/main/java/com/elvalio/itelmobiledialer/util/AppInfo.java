package com.elvalio.itelmobiledialer.util;

public final class AppInfo {
	/**
	 * Fixed at compile time; nothing here reads it from the installed package.
	 */
	public static final String versionName = "1.0.0";
}
