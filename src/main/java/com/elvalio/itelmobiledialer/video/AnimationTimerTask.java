/*
 * Timer task that, on each run from the timer's own thread, posts StartAnimationsTask to the
 * activity's UI thread, where views may be changed.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

final class AnimationTimerTask extends TimerTask {
    final VideoCallFrameActivity activity;

    AnimationTimerTask(final VideoCallFrameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new StartAnimationsTask(this));
    }
}
