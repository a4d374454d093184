/*
 * Any button of its dialog calls the static exitApplication with the signup activity; the index of
 * the clicked button is ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Signup activity with sms: Listen to exit
 */
final class SignupWithSmsExitClickListener implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;

    SignupWithSmsExitClickListener(SignupActivityWithSMS activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        SignupActivityWithSMS.exitApplication(activity);
    }
}
