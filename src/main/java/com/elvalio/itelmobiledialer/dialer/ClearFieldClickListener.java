/*
 * Dialog button handler that only empties the signup activity's input field; it neither closes a
 * dialog nor sends any request.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ClearFieldClickListener implements DialogInterface.OnClickListener
{
	final SignupActivity activity;
	ClearFieldClickListener(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.inputField.setText("");
	}
}
