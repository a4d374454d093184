/*
 * Dialog button handler that queues a SignupSubmitRunnable on the current thread's looper, so
 * submission runs after this click callback returns.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.os.Handler;

final class SignupPostClickListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	SignupPostClickListener(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		new Handler().post(new SignupSubmitRunnable(this.activity));
	}
}
