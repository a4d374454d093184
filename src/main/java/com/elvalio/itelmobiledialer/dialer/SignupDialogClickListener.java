package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SignupDialogClickListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	SignupDialogClickListener(SignupActivity paramSignupActivity)
	{
		this.activity = paramSignupActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		SignupActivity.exitApplication(this.activity);
	}
}
