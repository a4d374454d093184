/*
 * When a panel animation ends, re-applies the activity's stored surface width and height through
 * updateSurfaceSize. Start and repeat events do nothing.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

final class PanelAnimationListener implements Animation.AnimationListener {
    final VideoCallFrameActivity activity;

    PanelAnimationListener(final VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        activity.updateSurfaceSize(activity.surfaceWidth, activity.surfaceHeight);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
