/*
 * Dialog button handler whose onClick is empty, so clicking the button does nothing beyond what
 * the dialog itself does.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final SignupActivityWithSMS activity;
	NoOpClickListener(SignupActivityWithSMS activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
