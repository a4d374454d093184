/*
 * Runnable that resends the signup request through the activity reached via its click listener.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SignupRetryRunnable implements Runnable {
	final SignupRetryClickListener listener;
	SignupRetryRunnable(SignupRetryClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		SignupActivity.resendSignupRequest(this.listener.activity);
	}
}
