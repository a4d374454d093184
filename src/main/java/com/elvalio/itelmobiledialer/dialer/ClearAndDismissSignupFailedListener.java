package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ClearAndDismissSignupFailedListener implements DialogInterface.OnClickListener
{
	final SignupActivity activity;
	ClearAndDismissSignupFailedListener(SignupActivity paramSignupActivity)
	{
		this.activity = paramSignupActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.activity.inputField.setText("");
		this.activity.dismissDialog(5);
	}
}
