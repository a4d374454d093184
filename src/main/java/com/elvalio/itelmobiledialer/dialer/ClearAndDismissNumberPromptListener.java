/*
 * Dialog button handler for the signup activity that empties its input field and then closes
 * managed dialog 4.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ClearAndDismissNumberPromptListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	ClearAndDismissNumberPromptListener(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.inputField.setText("");
		// The id must match one the activity opened with showDialog, or dismissDialog throws
		// IllegalArgumentException.
		this.activity.dismissDialog(4);
	}
}
