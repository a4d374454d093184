package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class SplashOpCodeClickListener
  implements DialogInterface.OnClickListener
{
  final EditText opCodeInput;
  final SplashScreen splash;

  SplashOpCodeClickListener(SplashScreen splash, EditText paramEditText)
  {
    this.splash = splash;
    this.opCodeInput = paramEditText;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int paramInt)
  {
    String str = this.opCodeInput.getText().toString();
    this.splash.preferences.edit().putString("op_code", str).commit();
    this.splash.restartSipProvider();
  }
}
