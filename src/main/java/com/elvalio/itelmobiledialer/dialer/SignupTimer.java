package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;

final class SignupTimer extends CountDownTimer
{
	final SignupSubmitRunnable runnable;

	SignupTimer(SignupSubmitRunnable paramSignupSubmitRunnable)
	{
		super(30000L, 3000L);
		this.runnable = paramSignupSubmitRunnable;
	}

	@Override
	public final void onFinish()
	{
		SignupActivity.showInvalidPassword(this.runnable.activity);
		SignupActivity.resetSignupState(this.runnable.activity);
	}

	@Override
	public final void onTick(long paramLong)
	{
		if (!this.runnable.activity.acknowledged)
			SignupActivity.sendRequest(this.runnable.activity, "requesttype", "signup");
	}
}
