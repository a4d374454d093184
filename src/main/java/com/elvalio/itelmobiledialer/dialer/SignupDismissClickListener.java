/*
 * Dismisses the signup activity's managed dialog with id 4 when any dialog button is clicked; the
 * button index is not consulted.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Signup activity with sms: Listener of SignupDismissClick
 */
final class SignupDismissClickListener implements DialogInterface.OnClickListener
{
    final SignupActivityWithSMS activity;

    SignupDismissClickListener(SignupActivityWithSMS activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.dismissDialog(4);
    }
}
