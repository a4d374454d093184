/*
 * Finishes the splash activity whenever its dialog is cancelled, for instance with the back key.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SplashCancelListener
  implements DialogInterface.OnCancelListener
{
  SplashCancelListener(SplashScreen splash)
  {
    this.splash = splash;
  }

  final SplashScreen splash;

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    this.splash.finish();
  }
}
