package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.elvalio.itelmobiledialer.video.encoding.Encoder;

import java.io.IOException;

/** The camera of the video call: shows its preview and hands every preview frame (NV21) to the encoder. */
@SuppressWarnings("deprecation")
public final class CameraHelper implements Camera.PreviewCallback {
	/**
	 * Static, so every CameraHelper shares one camera; isCameraOpen and stopPreview act on it
	 * whichever instance opened it.
	 */
	private static Camera camera;
	private final Context context;
	private Encoder encoder;

	public CameraHelper(Context context) {
		this.context = context;
	}

	public static boolean isCameraOpen() {
		return camera != null;
	}

	public static boolean hasCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return true;
			}
		}
		return false;
	}

	public final boolean open(int cameraId) {
		try {
			camera = Camera.open(cameraId);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			// getRotation gives 0 to 3 for the display turned 0, 90, 180 or 270 degrees, so
			// ROTATION_90 (1) becomes 90.
			int degrees = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The front camera mirrors its preview, so the angle is taken the other way.
				// Sensor 270 at display 90 gives (360 - 0) % 360 = 0; the outer % 360 turns 360
				// into 0.
				camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
			} else {
				// Adding 360 keeps the result non-negative: sensor 90 at display 270 gives (90 -
				// 270 + 360) % 360 = 180.
				camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
			}
			return true;
		} catch (RuntimeException e) {
			Log.e("CameraHelper", "camera " + cameraId + " not opened: " + e);
			return false;
		}
	}

	public final boolean setPreviewSize(int width, int height) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException e) {
			Log.e("CameraHelper", "preview size " + width + "x" + height + " refused: " + e);
			return false;
		}
	}

	public final void setEncoder(Encoder encoder) {
		this.encoder = encoder;
	}

	public final void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		camera.setPreviewDisplay(holder);
		// Frames reach onPreviewFrame only once this callback is set together with the display.
		camera.setPreviewCallback(this);
	}

	public final void startPreview() {
		camera.startPreview();
	}

	public final void stopPreview() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches the encoder from a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		if (encoder != null) {
			// The frame is stamped in microseconds just before it is encoded.
			encoder.setTimestamp(System.nanoTime() / 1000);
			encoder.encodeFrame(data);
		}
	}
}
