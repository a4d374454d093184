/*
 * Gesture listener for the video surfaces that shows the call controls on every touch-down.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

final class SurfaceGestureListener extends GestureDetector.SimpleOnGestureListener {
    final VideoCallFrameActivity activity;

    SurfaceGestureListener(final VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDown(final MotionEvent motionEvent) {
        Log.w("VideoCallFrameActivity", "onDown");
        // Setting the local preview's own layout params again requests a new layout without
        // changing its size.
        final ViewGroup.LayoutParams layoutParams = VideoCallFrameActivity.localSurfaceView.getLayoutParams();
        VideoCallFrameActivity.localSurfaceView.setLayoutParams(layoutParams);
        this.activity.showControls();
        // Returning true reports the down event as consumed.
        return true;
    }
}
