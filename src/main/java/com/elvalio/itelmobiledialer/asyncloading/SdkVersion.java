package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class SdkVersion {

	/**
	 * Each check compares the running API level with the named release.
	 */
	public static boolean isFroyoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	// Glide's video thumbnails need MediaMetadataRetriever.getFrameAtTime (API 10)
	public static boolean hasGingerbreadMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}
}
