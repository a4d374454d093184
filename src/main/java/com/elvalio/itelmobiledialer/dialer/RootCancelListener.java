/*
 * Exits the whole app through RootActivity.exitApp when the dialog is cancelled, instead of only
 * finishing the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RootCancelListener implements DialogInterface.OnCancelListener {
	final RootActivity activity;
	RootCancelListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		this.activity.exitApp();
	}
}
