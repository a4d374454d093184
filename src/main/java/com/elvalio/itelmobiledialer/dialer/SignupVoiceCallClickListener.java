package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SignupVoiceCallClickListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	SignupVoiceCallClickListener(SignupActivity paramSignupActivity)
	{
		this.activity = paramSignupActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		SignupActivity.sendRequest(this.activity, "requesttype", "voicecall");
	}
}
