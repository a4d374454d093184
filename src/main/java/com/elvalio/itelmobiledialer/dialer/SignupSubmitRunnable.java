/*
 * Starts the signup request: saves the digits of the entered phone number, shows progress and
 * starts a SignupTimer that keeps resending.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SignupSubmitRunnable implements Runnable
{
	final SignupActivity activity;

	SignupSubmitRunnable(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Every non-digit is removed, so "+12 345-67" is stored as "1234567" under both username
		// and phone.
		this.activity.sharedPrefs.edit().putString("username", this.activity.phoneNumber.replaceAll("\\D","")).putString("phone", this.activity.phoneNumber.replaceAll("\\D","")).commit();
		SignupActivity.showSignupProgress(this.activity);
		this.activity.timer = new SignupTimer(this).start();
	}
}
