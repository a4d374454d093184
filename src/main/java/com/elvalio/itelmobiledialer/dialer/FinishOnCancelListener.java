/*
 * Finishes the root activity when the dialog is cancelled, for example by the back key or a touch
 * outside a cancelable dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final RootActivity activity;
	FinishOnCancelListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		this.activity.finish();
	}
}
