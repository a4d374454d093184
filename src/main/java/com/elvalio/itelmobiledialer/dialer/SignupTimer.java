/*
 * Countdown that resends the signup request while it is unacknowledged and reports failure once
 * time runs out.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;

final class SignupTimer extends CountDownTimer
{
	final SignupSubmitRunnable runnable;

	SignupTimer(SignupSubmitRunnable runnable)
	{
		// 30000 ms in 3000 ms steps gives about ten ticks. Each tick before acknowledgement sends
		// one signup request.
		super(30000L, 3000L);
		this.runnable = runnable;
	}

	@Override
	public final void onFinish()
	{
		// Runs after the full 30 seconds whatever the acknowledged flag holds, unless the timer
		// was cancelled first.
		SignupActivity.showInvalidPassword(this.runnable.activity);
		SignupActivity.resetSignupState(this.runnable.activity);
	}

	@Override
	public final void onTick(long millisUntilFinished)
	{
		if (!this.runnable.activity.acknowledged)
			SignupActivity.sendRequest(this.runnable.activity, "requesttype", "signup");
	}
}
