/*
 * Dialog button handler for the signup activity that empties its input field and then closes
 * managed dialog 5.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ClearAndDismissSignupFailedListener implements DialogInterface.OnClickListener
{
	final SignupActivity activity;
	ClearAndDismissSignupFailedListener(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.inputField.setText("");
		// As with any managed dialog, dismissDialog throws if no dialog was ever created for id 5.
		this.activity.dismissDialog(5);
	}
}
