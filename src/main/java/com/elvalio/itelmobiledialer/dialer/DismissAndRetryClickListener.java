package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.view.View;

final class DismissAndRetryClickListener implements View.OnClickListener {
	final SignupActivityWithSMS activity;
	final Dialog dialog;
	DismissAndRetryClickListener(SignupActivityWithSMS paramSignupActivityWithSMS, Dialog paramDialog)
	{
		this.activity = paramSignupActivityWithSMS;
		this.dialog = paramDialog;
	}

	@Override
	public final void onClick(View paramView)
	{
		this.dialog.dismiss();
		SignupActivityWithSMS.exitApplication(this.activity);
	}
}
