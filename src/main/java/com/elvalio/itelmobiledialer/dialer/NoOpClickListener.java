package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final SignupActivityWithSMS activity;
	NoOpClickListener(SignupActivityWithSMS paramSignupActivityWithSMS)
	{
		this.activity = paramSignupActivityWithSMS;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
	}
}
