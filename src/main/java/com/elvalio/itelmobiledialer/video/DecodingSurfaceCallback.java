/*
 * Ties the remote video view's surface lifecycle to playback. On creation it wraps the activity's
 * remote surface for rendering. On destruction it tears down reception, playback, the broadcast
 * receiver and the activity's resources, re-enables the keyguard, and only then clears
 * VideoPlayer.running.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

final class DecodingSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallFrameActivity activity;

    DecodingSurfaceCallback(final VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        Log.d("VideoCallFrameActivity", "decodingCallback surfaceChanged");
        // Media-overlay ordering places the local preview surface above the remote video surface.
        VideoCallFrameActivity.localSurfaceView.setZOrderMediaOverlay(true);
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
        Log.i("VideoCallFrameActivity", "decodingCallback surfaceCreated");
        // The surface comes from the activity's remoteSurfaceView, not from the holder passed in.
        this.activity.startRendering(new RenderingSurface(this.activity.remoteSurfaceView.getHolder().getSurface(), activity));
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        Log.w("VideoCallFrameActivity", "decodingCallback surfaceDestroyed");
        // The receiver and player are stopped only if video had started, and the receiver is
        // stopped before playback.
        if (VideoCallFrameActivity.videoStarted) {
            activity.videoReceiver.stopReceiving();
            activity.videoPlayer.stopPlayback();
            activity.videoPlayer.release();
        }
        LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).unregisterReceiver(this.activity.broadcastReceiver);
        this.activity.releaseResources();
        ((KeyguardManager)this.activity.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("MyApp").reenableKeyguard();
        try {
            // An interrupt during the 100 ms pause only prints the trace; the running flag is
            // still cleared afterwards.
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        VideoPlayer.running = false;
    }
}
