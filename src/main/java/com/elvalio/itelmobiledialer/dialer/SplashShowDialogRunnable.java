package com.elvalio.itelmobiledialer.dialer;

final class SplashShowDialogRunnable
  implements Runnable
{
  final SplashScreen splash;

  private SplashShowDialogRunnable(SplashScreen paramSplashScreen)
  {
    this.splash = paramSplashScreen;
  }

  SplashShowDialogRunnable(SplashScreen paramSplashScreen, byte paramByte)
  {
    this(paramSplashScreen);
  }

  @Override
  public final void run()
  {
    this.splash.showDialog(100);
  }
}
