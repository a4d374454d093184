/*
 * Dialog button handler that saves the text of its EditText as the op_code preference and then
 * restarts the SIP provider.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class SaveOpCodeClickListener implements DialogInterface.OnClickListener
{
	final RootActivity activity;
	final EditText input;

	SaveOpCodeClickListener(RootActivity activity, EditText input)
	{
		this.activity = activity;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String opCode = this.input.getText().toString();
		// Empty input is saved as an empty string. commit writes synchronously, so the preference
		// is stored before restartSipProvider runs.
		this.activity.prefs.edit().putString("op_code", opCode).commit();
		this.activity.restartSipProvider();
	}
}
