package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.os.Handler;

final class SignupPostClickListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	SignupPostClickListener(SignupActivity paramSignupActivity)
	{
		this.activity = paramSignupActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		new Handler().post(new SignupSubmitRunnable(this.activity));
	}
}
