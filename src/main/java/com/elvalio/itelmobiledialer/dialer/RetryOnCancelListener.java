/*
 * On dialog cancel in the SMS signup activity, closes the dialog and calls the activity's static
 * exitApplication helper.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RetryOnCancelListener implements DialogInterface.OnCancelListener {
	final SignupActivityWithSMS activity;
	RetryOnCancelListener(SignupActivityWithSMS activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
		SignupActivityWithSMS.exitApplication(this.activity);
	}
}
