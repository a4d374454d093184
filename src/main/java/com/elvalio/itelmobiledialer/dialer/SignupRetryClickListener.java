package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.os.Handler;

final class SignupRetryClickListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	SignupRetryClickListener(SignupActivity paramSignupActivity)
	{
		this.activity = paramSignupActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		new Handler().post(new SignupRetryRunnable(this));
	}
}
