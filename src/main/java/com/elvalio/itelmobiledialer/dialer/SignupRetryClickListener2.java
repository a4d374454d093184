package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Signup activity with sms: Listen to retry
 */
final class SignupRetryClickListener2 implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;

    SignupRetryClickListener2(SignupActivityWithSMS signupactivitywithsms)
    {
        activity = signupactivitywithsms;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SignupActivityWithSMS.exitApplication(activity);
    }
}
