/*
 * Shows an outgoing video call screen with a runtime-added "Calling <name>..." label, a camera
 * preview surface and lock-screen and wake flags. onCreate registers a local broadcast receiver
 * and a proximity listener and acquires a full wake lock, and onDestroy undoes all three.
 * startCamera opens a camera and derives its picture rotation and display orientation from the
 * screen rotation. releaseCamera stops the preview and frees the camera, and the cameraReleased
 * flag makes it act at most once. The end-call button sends a "from_call" reject broadcast and
 * finishes.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.DisplayModeUtil;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class OutgoingVideoCallerAcitivity extends Activity implements SensorEventListener {

	private SurfaceView previewView;
	SurfaceHolder previewHolder;
	Camera camera =null;
	boolean cameraStarted=false;
	/**
	 * Kept in a field so that releaseCamera removes the same callback instance that onCreate added
	 * to the preview holder.
	 */
	SurfaceHolder.Callback surfaceCallback=new PreviewSurfaceCallback(OutgoingVideoCallerAcitivity.this);
	private RelativeLayout mainLayout;
	private Handler handler = null;
	PowerManager.WakeLock wakeLock;
	/**
	 * Once true, later releaseCamera calls do nothing.
	 */
	boolean cameraReleased = false;
	String number = "";
	private  SensorManager sensorManager;

	private Sensor sensor;

	private BroadcastReceiver receiver = new OutgoingCallReceiver(OutgoingVideoCallerAcitivity.this);

	/**
	 * Static, so it holds the value read by the most recently created instance and is shared
	 * across the process. It is 1 until onCreate runs.
	 */
	public static int displayMode = 1;

	/** Stops the preview and releases the camera, once. */
	static void releaseCamera(OutgoingVideoCallerAcitivity activity) {
		// The order is: clear the preview callback, stop the preview, detach the surface, and only
		// then lock and release the camera.
		if (!activity.cameraReleased && activity.camera != null) {
			activity.camera.setPreviewCallback(null);
			activity.camera.stopPreview();
			try {
				// An IOException here is only logged, and the release goes on.
				activity.camera.setPreviewDisplay(null);
			} catch (IOException e) {
				Log.e("cameraLog", "error while setting null in setPreviewDisplay of camera");
				e.printStackTrace();
			}
			// After its callback is removed the holder reference is dropped, so previewHolder is
			// null afterwards.
			activity.previewHolder.removeCallback(activity.surfaceCallback);
			activity.previewHolder = null;
			activity.camera.lock();
			activity.camera.release();
			activity.camera = null;
			activity.cameraReleased = true;
		}
	}
	 
	final void sendDialerBroadcast(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(OutgoingVideoCallerAcitivity.this).sendBroadcast(intent);
	}
	

	/** Check if this device has a camera with the given facing */
	public static boolean hasCameraFacing(int cameraFacing) {
		boolean hasCamera = false;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// The loop stops at the first match. With zero cameras it never runs and false is
		// returned.
		for(int i = 0; i < Camera.getNumberOfCameras(); i++){
			Camera.getCameraInfo(i, cameraInfo);
			if(cameraInfo.facing == cameraFacing){
				hasCamera = true;
				break;
			}
		}
		return hasCamera;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onClick(View v) {
		// Only the end-call id is handled, and any other view id has no effect.
		switch(v.getId()){

		case R.id.endcall_button:
			sendDialerBroadcast( "from_call", "reject");
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_caller_acitivity);
		handler = new Handler(getMainLooper());
		LocalBroadcastManager.getInstance(OutgoingVideoCallerAcitivity.this).registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		displayMode = DisplayModeUtil.getDisplayMode(OutgoingVideoCallerAcitivity.this);

		previewView = (SurfaceView)findViewById(R.id.initialCameraPreview);
		mainLayout = (RelativeLayout)findViewById(R.id.mainRelativeLayout);

		number = getIntent().getExtras().getString("number");
		String contactName = ContactLookup.getContactName(OutgoingVideoCallerAcitivity.this, number);
		// Without a contact match the raw number is shown, for example "Calling 5551234...".
		if (contactName == null) {
			contactName = number;
		}
		// Created in code and appended to the root RelativeLayout with default params, so it sits
		// at the top-left of that layout.
		TextView statusText = new TextView(getApplicationContext());
		statusText.setText("Calling " + contactName + "...");
		statusText.setTextSize(28);
		statusText.setSingleLine();
		mainLayout.addView(statusText);
		previewView.getHolder().addCallback(surfaceCallback);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
		// A failure is only printed. wakeLock then stays null, and the acquire below is skipped.
		try {
			wakeLock =	pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Video");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(OutgoingVideoCallerAcitivity.this, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
		if(wakeLock != null){
			// Acquired without a timeout, so it stays held until onDestroy releases it.
			wakeLock.acquire();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}


	 
	/** Opens the camera with the given facing and sets its rotation and display orientation. */
	public final boolean startCamera(int cameraFront) {
		boolean isStarted = false;
		try {
			Log.w("CameraLOG", "releaseCamera Function called");
			// A camera that is already held is freed first so that the new open does not find it
			// in use. Unlike releaseCamera, this neither stops the preview nor touches the holder.
			if (camera != null) {
				camera.lock(); 
				camera.release(); 
				camera = null;
			}
			// Returns false without opening anything when no camera reports this facing.
			if(!hasCameraFacing(cameraFront))
			{
				Log.e("MySurfaceView", "no camera Present!!");
				return false;
			}
			camera = Camera.open(cameraFront); // attempt to get a Camera instance
			Camera.Parameters param;
			param = camera.getParameters();
			param.set("orientation", "landscape");
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			Camera.CameraInfo info =
					new android.hardware.Camera.CameraInfo();
			Camera.getCameraInfo(cameraFront, info);
			// Surface rotation constants run from 0 to 3, so ROTATION_90 (1) gives 90 degrees.
			int degrees = rotation * 90;
			int result = 0;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation - degrees + 360) % 360;
			} else {  // back-facing
				result = (degrees + info.orientation) % 360;
			}
			// setRotation sets the rotation of captured pictures. At 90 degrees, a front camera
			// with orientation 270 gives (270 - 90 + 360) % 360 = 180, and a back camera with
			// orientation 90 gives (90 + 90) % 360 = 180.
			param.setRotation(result);
			camera.setParameters(param);
			Camera c1 = camera;
			android.hardware.Camera.CameraInfo info1 =
					new android.hardware.Camera.CameraInfo();
			Camera.getCameraInfo(cameraFront, info1);
			int tempRotation = getWindowManager().getDefaultDisplay().getRotation();
			int degrees1 = 0;
			// The preview orientation is computed separately from the same screen rotation.
			switch (tempRotation) {
				case Surface.ROTATION_0: degrees1 = 0; break;
				case Surface.ROTATION_90: degrees1 = 90; break;
				case Surface.ROTATION_180: degrees1 = 180; break;
				case Surface.ROTATION_270: degrees1 = 270; break;
			}
			int result1;
			// At 90 degrees, a front camera with orientation 270 gives (270 + 90) % 360 = 0, then
			// (360 - 0) % 360 = 0. A back camera with orientation 90 gives (90 - 90 + 360) % 360 =
			// 0. The added 360 keeps the value non-negative before the modulo.
			if (info1.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result1 = (info1.orientation + degrees1) % 360;
				result1 = (360 - result1) % 360;  // compensate the mirror
			} else {  // back-facing
				result1 = (info1.orientation - degrees1 + 360) % 360;
			}
			c1.setDisplayOrientation(result1);
		}
		catch (Exception e){
			// Any exception while opening or configuring is printed and reported as false.
			e.printStackTrace();
			return false;
		}
		if(camera !=  null)
		{
			isStarted = true;
		}
		return isStarted;
	}

	@Override
	protected void onDestroy() {
		// Unregistering mirrors onCreate. The wake lock is released only if it exists and is still
		// held, because releasing an unheld lock throws.
		LocalBroadcastManager.getInstance(OutgoingVideoCallerAcitivity.this).unregisterReceiver(receiver);
		sensorManager.unregisterListener(OutgoingVideoCallerAcitivity.this);
		if(wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window window = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		ViewGroup parent = (ViewGroup)window.getDecorView().findViewById(android.R.id.content);
		View mainContent = parent.getChildAt(0);
		// The proximity handling here matches the incoming-call screen: a reading of 0 hides the
		// content and goes fullscreen, and any positive reading restores both.
		if (event.values[0] > 0)
		{
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mainContent.setVisibility(View.VISIBLE);
		}
		else
		{
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mainContent.setVisibility(View.INVISIBLE);
		}
		window.setAttributes(params);
	}

	 
}
