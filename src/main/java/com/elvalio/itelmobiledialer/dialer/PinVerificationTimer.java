/*
 * Countdown that drives PIN verification once activation has started. For 20 seconds it ticks
 * every 2 seconds and resends a pinverification request while the signup activity's activating
 * flag is set. It ends in failure when that flag is cleared or when time runs out before signedUp
 * is set. Failure shows the invalid-password toast and helper and resets the signup state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class PinVerificationTimer extends CountDownTimer
{
	final SignupActivateRunnable runnable;

	PinVerificationTimer(SignupActivateRunnable runnable)
	{
		// 20000 ms in 2000 ms steps gives about ten ticks, with the first one right after start.
		super(20000, 2000);
		this.runnable = runnable;
	}

	@Override
	public final void onFinish()
	{
		// If a success broadcast has set signedUp by now, the timer ends silently.
		if (!this.runnable.activity.signedUp)
		{
			Toast.makeText(this.runnable.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
			SignupActivity.showInvalidPassword(this.runnable.activity);
			SignupActivity.resetSignupState(this.runnable.activity);
			this.runnable.activity.signedUp = false;
		}
	}

	@Override
	public final void onTick(long millisUntilFinished)
	{
		if (this.runnable.activity.activating)
		{
			SignupActivity.sendRequest(this.runnable.activity, "requesttype", "pinverification");
			Log.d("Signup", "Sending intent mesage to Service for pinverification");
		}
		else
		{
			// Cancelling stops later ticks and onFinish, so the failure path runs only once, from
			// this branch.
			this.runnable.activity.timer.cancel();
			if (!this.runnable.activity.signedUp)
			{
				Toast.makeText(this.runnable.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
				SignupActivity.showInvalidPassword(this.runnable.activity);
				SignupActivity.resetSignupState(this.runnable.activity);
				this.runnable.activity.signedUp = false;
			}
		}
	}
}
