package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RetryOnCancelListener implements DialogInterface.OnCancelListener {
	final SignupActivityWithSMS activity;
	RetryOnCancelListener(SignupActivityWithSMS paramSignupActivityWithSMS)
	{
		this.activity = paramSignupActivityWithSMS;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface)
	{
		paramDialogInterface.dismiss();
		SignupActivityWithSMS.exitApplication(this.activity);
	}
}
