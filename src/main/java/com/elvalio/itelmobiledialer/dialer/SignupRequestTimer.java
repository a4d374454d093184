/*
 * Each tick sends a signup request through the activity until the activity's acknowledged flag is
 * set, after which ticks do nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * SignUp activity: resends the signup request every 3 seconds for 30 seconds
 */
final class SignupRequestTimer extends CountDownTimer
{
    final SignupRequestRunnable requestRunnable;

    SignupRequestTimer(SignupRequestRunnable requestRunnable)
    {
        super(30000L, 3000L);
        this.requestRunnable = requestRunnable;
    }

    @Override
    public final void onFinish()
    {
        // onFinish does not check acknowledged, so the resend button appears after 30 seconds
        // unless the timer was cancelled first.
        SignupActivityWithSMS.showResendButton(requestRunnable.activity);
        requestRunnable.activity.dismissProgress();
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
        // With a 3000 ms interval over 30000 ms, about ten sends occur if no acknowledgement
        // arrives.
        if (!requestRunnable.activity.acknowledged)
        {
            SignupActivityWithSMS.sendToDialer(requestRunnable.activity, "requesttype", "signup");
            Log.d("Signup", "Sending intent mesage to Service for signup");
        }
    }
}
