/*
 * Saves the picked number as username and phone, shows progress, and starts the resend timer that
 * actually sends the signup request.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

/**
 * Signup activity: Request signup
 */
final class SignupRequestRunnable implements Runnable
{
    final SignupActivityWithSMS activity;

    SignupRequestRunnable(SignupActivityWithSMS activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        Log.d("Signup", (new StringBuilder("Sending signup request to server.. with number: ")).append(activity.pickedNumber).toString());
        // The regex \D strips every non-digit, so "+44 20-7" is stored as "44207" under both keys.
        activity.preferences.edit().putString("username", activity.pickedNumber.replaceAll("\\D", "")).putString("phone", activity.pickedNumber.replaceAll("\\D", "")).commit();
        activity.showProgress("Sending Signup request");
        // No request is sent here; the timer's first tick, which comes right after start, sends
        // it.
        activity.countDownTimer = (new SignupRequestTimer(this)).start();
    }
}
