/*
 * Begins PIN verification: sets activating, shows progress, starts the retry timer and sends the
 * first pinverification request at once.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Signup activity with sms: pin verification
 */
final class PinVerificationRunnable implements Runnable
{
  final SignupActivityWithSMS activity;

  PinVerificationRunnable(SignupActivityWithSMS activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.activating = true;
    Log.d("Signup", "OnActivateRunnable");
    activity.showProgress(activity.getString(R.string.singup_in_progress));
    // The timer is stored on the activity so that its own tick can cancel it once activating goes
    // false.
    activity.countDownTimer = (new SignupWithSmsPinVerificationTimer(this)).start();
    SignupActivityWithSMS.sendToDialer(activity, "requesttype", "pinverification");
  }
}
