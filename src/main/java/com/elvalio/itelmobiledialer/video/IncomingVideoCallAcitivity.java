/*
 * Shows an incoming video call: onCreate reads the caller number and codec type from the launching
 * intent's extras, shows the number, the contact name or the unknown string, and the contact
 * photo, and lets the window wake the screen and appear over the lock screen. A local broadcast
 * receiver and a proximity listener are registered in onCreate and unregistered in onDestroy.
 * Answering opens VideoCallFrameActivity with the same number and codec type. Answering and
 * declining each send a "from_call" broadcast and then finish.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class IncomingVideoCallAcitivity extends Activity implements SensorEventListener {

	PowerManager.WakeLock wakeLock;
	private Handler handler = null;
	/**
	 * Both come from the launching intent and are passed on unchanged when the call is answered.
	 */
	private String number = "";
	private String codecType = "";
	private ImageView contactImage = null;
	private TextView nameView = null;
	private TextView numberView = null;
	/**
	 * Built when the activity is constructed, but it only receives the dialer's broadcast action
	 * once onCreate registers it.
	 */
	private BroadcastReceiver receiver = new IncomingCallReceiver(IncomingVideoCallAcitivity.this);
	private SensorManager sensorManager;
	private Sensor sensor;

	/**
	 * Sends one key/value extra on the dialer GUI action through LocalBroadcastManager, so only
	 * receivers inside this app's process see it.
	 */
	private void sendDialerBroadcast(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(IncomingVideoCallAcitivity.this).sendBroadcast(intent);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incoming_call_layout);
		// Passed to registerListener so proximity events arrive on the main thread, where
		// onSensorChanged changes views.
		handler = new Handler(getMainLooper());
		LocalBroadcastManager.getInstance(IncomingVideoCallAcitivity.this).registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		contactImage = (ImageView)findViewById(R.id.contact_image);
		nameView = (TextView)findViewById(R.id.nametview);
		numberView = (TextView)findViewById(R.id.numtview);
		// Precondition: the launching intent must carry extras, because a null result from
		// getExtras() would throw here.
		number = getIntent().getExtras().getString("number");
		codecType =getIntent().getExtras().getString("codec_type");
		numberView.setText(number);
		String contactName = ContactLookup.getContactName(
				IncomingVideoCallAcitivity.this, number);
		if (contactName == null) {
			contactName = getString(R.string.unknown);			
		}
		nameView.setText(contactName);
		// A decoded bitmap is preferred, and the photo URI lookup is used only when none is found.
		Bitmap bp = ContactLookup.getContactPhoto(IncomingVideoCallAcitivity.this, number);
		if (bp == null) {
			Uri photoUri = ContactLookup.getContactPhotoUri(IncomingVideoCallAcitivity.this, number);	
			contactImage.setImageURI(photoUri);
		}
		else {
			contactImage.setImageBitmap(bp);
		}
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without a proximity sensor.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(IncomingVideoCallAcitivity.this, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
		if(wakeLock != null){
			wakeLock.acquire();
		}
		// Together these show the call over the keyguard, dismiss it, turn the screen on and keep
		// it on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}


	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(IncomingVideoCallAcitivity.this).unregisterReceiver(receiver);
		sensorManager.unregisterListener(IncomingVideoCallAcitivity.this);
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window window = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		ViewGroup parent = (ViewGroup)window.getDecorView().findViewById(android.R.id.content);
		View mainContent = parent.getChildAt(0);
		// A reading of 0 means something is near, such as the phone held at the ear, so the
		// content is hidden and the window goes fullscreen. Any positive distance restores both.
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
		// The edited params take effect only once they are written back to the window.
		window.setAttributes(params);
	}

	public void videoCallAnsweredCallback(View view) {
		Intent intent = new Intent(IncomingVideoCallAcitivity.this,VideoCallFrameActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("codec_type", codecType);
		startActivity(intent);
		// The call screen is started before the accept broadcast and finish(), so it is already
		// queued when this activity goes away.
		sendDialerBroadcast("from_call", "accept");
		finish();
	}

	public void videoCallDeclinedCallback(View view) {
		sendDialerBroadcast("from_call", "reject");
		finish();
	}
}
