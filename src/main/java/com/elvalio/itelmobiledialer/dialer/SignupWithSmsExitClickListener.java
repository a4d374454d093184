package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Signup activity with sms: Listen to exit
 */
final class SignupWithSmsExitClickListener implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;

    SignupWithSmsExitClickListener(SignupActivityWithSMS signupactivitywithsms)
    {
        activity = signupactivitywithsms;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SignupActivityWithSMS.exitApplication(activity);
    }
}
