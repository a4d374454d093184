/*
 * Shows the splash activity's managed dialog with id 100 when run, so the call can be posted or
 * delayed.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SplashShowDialogRunnable
  implements Runnable
{
  final SplashScreen splash;

  SplashShowDialogRunnable(SplashScreen splash)
  {
    this.splash = splash;
  }

  @Override
  public final void run()
  {
    this.splash.showDialog(100);
  }
}
