/*
 * Posts a new SignupRequestRunnable to the signup activity's handler when any button is pressed,
 * so the save and the timer start run as a separate message on that handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Signup activity with sms: posts the signup request
 */
final class SignupSendClickListener
  implements DialogInterface.OnClickListener
{
  SignupSendClickListener(SignupActivityWithSMS activity)
  {
    this.activity = activity;
  }

  final SignupActivityWithSMS activity;

  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    this.activity.handler.post(new SignupRequestRunnable(this.activity));
  }
}
