/*
 * Saves the op code entered in the splash dialog under the op_code preference, then restarts the
 * SIP provider; commit completes the write before the restart is requested.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class SplashOpCodeClickListener
  implements DialogInterface.OnClickListener
{
  final EditText opCodeInput;
  final SplashScreen splash;

  SplashOpCodeClickListener(SplashScreen splash, EditText opCodeInput)
  {
    this.splash = splash;
    this.opCodeInput = opCodeInput;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    String opCode = this.opCodeInput.getText().toString();
    this.splash.preferences.edit().putString("op_code", opCode).commit();
    this.splash.restartSipProvider();
  }
}
