package com.elvalio.itelmobiledialer.customview;

import android.content.Context;

public final class DisplayModeUtil {
	/**
	 * Gives Configuration.ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or ORIENTATION_UNDEFINED.
	 */
	public static int getDisplayMode(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
