/*
 * Drives the outgoing screen's camera preview from the surface lifecycle: on creation it stores
 * the holder, picks a camera mode, opens the camera and starts the preview, and on destruction it
 * releases the camera. If the camera cannot be opened it shows a toast, sends the dialer a reject
 * and closes the screen.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.SurfaceHolder;

final class PreviewSurfaceCallback
	implements android.view.SurfaceHolder.Callback
{

	final OutgoingVideoCallerAcitivity activity;

	PreviewSurfaceCallback(OutgoingVideoCallerAcitivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		android.util.Log.d("VideoCallerAcitivity", "initialCameraPreview surface created");
		activity.previewHolder = holder;
		// displayMode is static, shared across instances; it becomes 1 when a front camera exists,
		// otherwise 0, and is passed on to startCamera.
		if (OutgoingVideoCallerAcitivity.hasCameraFacing(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT))
		{
			OutgoingVideoCallerAcitivity.displayMode = 1;
		} else
		{
			OutgoingVideoCallerAcitivity.displayMode = 0;
		}
		if (!activity.startCamera(OutgoingVideoCallerAcitivity.displayMode))
		{
			android.util.Log.e("cameraLog", "Could not open Camera!!");
			android.widget.Toast.makeText(activity, com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.failed_camera_open, android.widget.Toast.LENGTH_SHORT).show();
			activity.sendDialerBroadcast("from_call", "reject");
			activity.finish();
		} else
		{
			try
			{
				activity.camera.setPreviewDisplay(holder);
				activity.camera.startPreview();
				// Set only after the preview has started; an exception above leaves it unchanged.
				activity.cameraStarted = true;
			}
			catch (Exception exception)
			{
				android.util.Log.e("cameraLog", "error while setting null in setPreviewDisplay of camera");
				exception.printStackTrace();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		OutgoingVideoCallerAcitivity.releaseCamera(activity);
	}


}
