/*
 * Animation listener that hides the activity's top and bottom panels when the animation ends.
 * INVISIBLE keeps their layout space, so surrounding views do not shift. Start and repeat events
 * are ignored.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

final class HideViewsAnimationListener implements Animation.AnimationListener {
    final VideoCallFrameActivity activity;

    HideViewsAnimationListener(final VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        activity.topPanel.setVisibility(View.INVISIBLE);
        activity.bottomPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
