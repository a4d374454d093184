package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class SaveOpCodeClickListener implements DialogInterface.OnClickListener
{
	final RootActivity activity;
	final EditText input;

	SaveOpCodeClickListener(RootActivity paramRootActivity, EditText paramEditText)
	{
		this.activity = paramRootActivity;
		this.input = paramEditText;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		String str = this.input.getText().toString();
		this.activity.prefs.edit().putString("op_code", str).commit();
		this.activity.restartSipProvider();
	}
}
