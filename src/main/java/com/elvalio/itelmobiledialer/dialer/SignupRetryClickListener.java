/*
 * Dialog button handler that queues a SignupRetryRunnable on the current thread's looper instead
 * of resending within the click callback.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.os.Handler;

final class SignupRetryClickListener implements DialogInterface.OnClickListener {
	final SignupActivity activity;
	SignupRetryClickListener(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		new Handler().post(new SignupRetryRunnable(this));
	}
}
