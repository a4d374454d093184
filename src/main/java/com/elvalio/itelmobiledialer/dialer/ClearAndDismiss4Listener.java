package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ClearAndDismiss4Listener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	ClearAndDismiss4Listener(SignupActivity paramSignupActivity)
	{
		this.activity = paramSignupActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.activity.inputField.setText("");
		this.activity.dismissDialog(4);
	}
}
