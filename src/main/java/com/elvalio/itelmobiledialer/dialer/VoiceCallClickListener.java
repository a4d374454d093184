package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class VoiceCallClickListener implements DialogInterface.OnClickListener {
	final SignupActivityWithSMS activity;
	VoiceCallClickListener(SignupActivityWithSMS paramSignupActivityWithSMS)
	{
		this.activity = paramSignupActivityWithSMS;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		SignupActivityWithSMS.sendToDialer(this.activity, "requesttype", "voicecall");
	}
}
