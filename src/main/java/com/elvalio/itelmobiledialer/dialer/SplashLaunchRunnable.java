package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

/**
 * Splash screen: opens the root activity and closes the splash
 */
final class SplashLaunchRunnable
  implements Runnable
{
  final SplashScreen splash;

  SplashLaunchRunnable(SplashScreen splash)
  {
    this.splash = splash;
  }

  @Override
  public final void run()
  {
    Intent intent = new Intent(this.splash, RootActivity.class);
    // Switches without animation. The splash then finishes, so Back does not return to it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    splash.startActivity(intent);
    splash.finish();
  }
}
