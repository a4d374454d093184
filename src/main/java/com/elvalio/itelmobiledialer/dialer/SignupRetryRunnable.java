package com.elvalio.itelmobiledialer.dialer;

final class SignupRetryRunnable implements Runnable {
	final SignupRetryClickListener listener;
	SignupRetryRunnable(SignupRetryClickListener paramSignupRetryClickListener)
	{
		this.listener = paramSignupRetryClickListener;
	}

	@Override
	public final void run()
	{
		SignupActivity.resendSignupRequest(this.listener.activity);
	}
}
