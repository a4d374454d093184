/*
 * Dialog button handler that saves the settings screen's password field to preferences, then
 * finishes the activity with a success result.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.DialogInterface;

final class SaveSettingsPasswordListener implements DialogInterface.OnClickListener {
	final SettingsChangeActivity activity;
	SaveSettingsPasswordListener(SettingsChangeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.prefs.edit().putString("password", this.activity.passwordField.getText().toString()).commit();
		// RESULT_OK reaches the launching activity through onActivityResult. Other ways of leaving
		// the screen may return a different code.
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}
}
