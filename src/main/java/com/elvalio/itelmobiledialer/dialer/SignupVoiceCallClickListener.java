/*
 * Dialog button handler that asks, through SignupActivity's sendRequest helper, for the signup
 * code to come by voice call.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SignupVoiceCallClickListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	SignupVoiceCallClickListener(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		SignupActivity.sendRequest(this.activity, "requesttype", "voicecall");
	}
}
