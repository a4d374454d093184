package com.elvalio.itelmobiledialer.dialer;

final class SplashShowDialogRunnable
  implements Runnable
{
  final SplashScreen splash;

  SplashShowDialogRunnable(SplashScreen paramSplashScreen)
  {
    this.splash = paramSplashScreen;
  }

  @Override
  public final void run()
  {
    this.splash.showDialog(100);
  }
}
