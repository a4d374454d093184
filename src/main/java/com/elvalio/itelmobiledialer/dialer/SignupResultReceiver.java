/*
 * Acts on signup broadcasts by their requesttype extra. Success closes progress, shows a toast,
 * marks the activity signed up, restarts the SIP provider and finishes the activity. sms_ack and
 * pin_received hand off to the activity, the latter by posting PIN verification. Failed clears
 * both flags, so the PIN timer's next tick stops retrying.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Signup activity with sms: Listen to all activity
 */
final class SignupResultReceiver extends BroadcastReceiver
{
    final SignupActivityWithSMS activity;

    SignupResultReceiver(SignupActivityWithSMS activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction()))
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                String requestType = bundle.getString("requesttype");
                // Matching ignores case, so SUCCESS and success both count; an unknown type does
                // nothing.
                if (requestType.equalsIgnoreCase("success"))
                {
                    activity.dismissProgress();
                    Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_LONG).show();
                    activity.signedUp = true;
                    // Clearing activating lets a running PIN timer cancel itself on its next tick,
                    // and because signedUp is already true it shows no failure toast.
                    activity.activating = false;
                    activity.restartSipProvider();
                    activity.finish();
                } else
                if (requestType.equalsIgnoreCase("sms_ack"))
                {
                    SignupActivityWithSMS.onSmsAck(activity);
                } else
                if (requestType.equalsIgnoreCase("pin_received"))
                {
                    activity.handler.post(new PinVerificationRunnable(activity));
                    activity.dismissProgress();
                } else
                if (requestType.equalsIgnoreCase("failed"))
                {
                    activity.activating = false;
                    activity.signedUp = false;
                    return;
                }
            }
        }
    }
}
