package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ClearFieldClickListener implements DialogInterface.OnClickListener
{
	final SignupActivity activity;
	ClearFieldClickListener(SignupActivity paramSignupActivity)
	{
		this.activity = paramSignupActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.activity.inputField.setText("");
	}
}
