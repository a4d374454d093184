/*
 * Each tick resends a pinverification request while the activity's activating flag holds. Once
 * that flag is cleared, the next tick cancels the timer and reports failure unless signedUp was
 * set. If the full period ends without signup, onFinish runs the same failure handling.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * SignUp activity with sms: timer for pin verification
 * @ This timer is for 20 second sends pin verification to the server
 */
final class SignupWithSmsPinVerificationTimer extends CountDownTimer
{
    final PinVerificationRunnable pinRunnable;

    SignupWithSmsPinVerificationTimer(PinVerificationRunnable pinRunnable)
    {
        super(20000L, 2000L);
        this.pinRunnable = pinRunnable;
    }

    @Override
    public final void onFinish()
    {
        // A success broadcast sets signedUp before the time runs out, which suppresses the failure
        // toast and the resend button here.
        if (!pinRunnable.activity.signedUp)
        {
            Toast.makeText(pinRunnable.activity, R.string.signup_failed, Toast.LENGTH_LONG).show();
            SignupActivityWithSMS.showResendButton(pinRunnable.activity);
            pinRunnable.activity.dismissProgress();
            pinRunnable.activity.signedUp = false;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
        if (pinRunnable.activity.activating)
        {
            SignupActivityWithSMS.sendToDialer(pinRunnable.activity, "requesttype", "pinverification");
            Log.d("Signup", "Sending intent mesage to Service for pinverification");
            return;
        }
        // Cancels through the activity's field, which PinVerificationRunnable assigned to this
        // timer at start, so no further ticks or onFinish follow.
        pinRunnable.activity.countDownTimer.cancel();
        if (!pinRunnable.activity.signedUp)
        {
            Toast.makeText(pinRunnable.activity, R.string.signup_failed, Toast.LENGTH_LONG).show();
            SignupActivityWithSMS.showResendButton(pinRunnable.activity);
            pinRunnable.activity.dismissProgress();
            pinRunnable.activity.signedUp = false;
        }
    }
}
