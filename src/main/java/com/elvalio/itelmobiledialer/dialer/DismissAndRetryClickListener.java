/*
 * View click handler for a dialog in the SMS signup activity: it closes that dialog first and then
 * calls the activity's static exitApplication helper.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.view.View;

final class DismissAndRetryClickListener implements View.OnClickListener {
	final SignupActivityWithSMS activity;
	final Dialog dialog;
	DismissAndRetryClickListener(SignupActivityWithSMS activity, Dialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		this.dialog.dismiss();
		SignupActivityWithSMS.exitApplication(this.activity);
	}
}
