/*
 * Drives the local camera preview and the encoder from the preview surface's lifecycle. On
 * creation it opens the camera if needed, gets an encoder from the activity, attaches it to the
 * camera helper and starts the preview on this surface. On destruction it stops the preview, then
 * stops and closes the encoder. A failure at any setup step finishes the activity.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraHelper;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallFrameActivity activity;

    EncodingSurfaceCallback(final VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
        VideoCallFrameActivity.localSurfaceView.setZOrderOnTop(true);
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
        Log.i("encodingCallback", "surfaceCreated");
        // The camera is reopened only when no helper exists or the camera is closed. A surface
        // recreated while the camera stays open keeps the current camera and id.
        if (activity.cameraHelper == null || !CameraHelper.isCameraOpen()) {
            activity.cameraHelper = new CameraHelper(this.activity.getApplicationContext());
            // The front camera is opened as id 1 when the device has one; otherwise id 0 is used.
            if (CameraHelper.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                VideoCallFrameActivity.cameraId = 1;
            } else {
                // Only one camera: the switch button is useless
                VideoCallFrameActivity.cameraId = 0;
                this.activity.findViewById(R.id.cameraSwitchButton).setVisibility(View.GONE);
            }
            // Each camera failure finishes the activity and returns before any encoder is created.
            if (!activity.cameraHelper.open(VideoCallFrameActivity.cameraId)) {
                Log.e("Camera", "Failed to open camera");
                this.activity.finish();
                return;
            }
            if (!activity.cameraHelper.setPreviewSize(activity.previewWidth, activity.previewHeight)) {
                Log.e("Camera", "Failed to access camera");
                this.activity.finish();
                return;
            }
        }
        // A new encoder is created every time the surface is created, even when the camera was
        // kept open.
        activity.encoder = activity.createEncoder();
        if (activity.encoder == null) {
            Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
            Toast.makeText(this.activity.getApplicationContext(), R.string.could_not_load_encoder, Toast.LENGTH_LONG).show();
            this.activity.finish();
            return;
        }
        Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");
        try {
            // The encoder is attached before the preview is bound to this holder and started. An
            // exception at any of these steps finishes the activity.
            activity.cameraHelper.setEncoder(activity.encoder);
            activity.cameraHelper.setPreviewDisplay(surfaceHolder);
            activity.cameraHelper.startPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.activity.finish();
        }
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
        try {
            if (activity.cameraHelper != null) {
                // The preview stops before the encoder is stopped and closed. An exception from
                // any of these steps goes to handleError with an empty message.
                activity.cameraHelper.stopPreview();
            }
            if (activity.encoder != null) {
                activity.encoder.stopStreaming();
                activity.encoder.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.handleError("");
        }
    }
}
