package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Signup activity with sms: Listener of SignupDismissClick
 */
final class SignupDismissClickListener implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;

    SignupDismissClickListener(SignupActivityWithSMS signupactivitywithsms)
    {
        activity = signupactivitywithsms;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.dismissDialog(4);
    }
}
