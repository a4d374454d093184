/*
 * Starts PIN activation for the signup activity: shows progress, starts a PinVerificationTimer and
 * sends the first pinverification request.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

final class SignupActivateRunnable implements Runnable {
	final SignupActivity activity;

	SignupActivateRunnable(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// activating must be true before the timer starts, because each PinVerificationTimer tick
		// treats a false flag as failure.
		this.activity.activating = true;
		Log.d("Signup", "OnActivateRunnable");
		SignupActivity.showActivateProgress(this.activity);
		this.activity.timer = new PinVerificationTimer(this).start();
		SignupActivity.sendRequest(this.activity, "requesttype", "pinverification");
	}
}
