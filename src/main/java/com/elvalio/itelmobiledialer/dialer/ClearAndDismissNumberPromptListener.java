package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ClearAndDismissNumberPromptListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	ClearAndDismissNumberPromptListener(SignupActivity paramSignupActivity)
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
