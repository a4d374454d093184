/*
 * Dialog button handler that asks the SMS signup activity's sendToDialer helper for a voicecall
 * request.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class VoiceCallClickListener implements DialogInterface.OnClickListener {
	final SignupActivityWithSMS activity;
	VoiceCallClickListener(SignupActivityWithSMS activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		SignupActivityWithSMS.sendToDialer(this.activity, "requesttype", "voicecall");
	}
}
