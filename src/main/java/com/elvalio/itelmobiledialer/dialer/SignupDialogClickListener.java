/*
 * Dialog button handler that calls SignupActivity's static exitApplication helper on any button
 * click.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SignupDialogClickListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	SignupDialogClickListener(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		SignupActivity.exitApplication(this.activity);
	}
}
