package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.CallMediaState;
import com.elvalio.itelmobiledialer.media.MediaDataReceiver;
import com.elvalio.itelmobiledialer.media.MediaPlayerThread;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DtmfToneGenerator;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class CallFrameGUIActivity extends Activity implements
		SensorEventListener 
{

	private int callState = 1;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * Static fields outlive the activity, so onCreate resets this along with the other shared
	 * media state before each call.
	 */
	public volatile static boolean isSpeakerOn = false;

	TextView statusText, timerText;
	private TextView numberText, nameText,
			enterNumberText;
	private LinearLayout acceptDeclineButtonSpace, endCallButtonSpace;
	private ImageView contactImage;
	ImageView handleImage;
	private ToggleButton muteButton, speakerButton,
			soundButton;
	ToggleButton bluetoothButton;
	private LinearLayout muteButtonBack, speakerButtonBack, bluetoothButtonBack,
			soundButtonBack;
	
	private MultiDirectionSlidingDrawer dialpadDrawer;
	private ViewGroup soundControlPanel;
	private ImageView soundControlButton;
	private SeekBar inControlBar, outControlBar;
	
	private DtmfToneGenerator dtmfToneGenerator;
	private final boolean autoRejectEnabled = false;
	private WifiManager.WifiLock wifiLock;
	PowerManager.WakeLock wakeLock;

	BluetoothAdapter bluetoothAdapter = null;
	boolean pendingBluetoothConnect = false;
	int connectedHeadsetCount = 0;
	BluetoothHeadset bluetoothHeadset;
	private BluetoothDevice bluetoothDevice = null;
	private BluetoothProfile.ServiceListener profileListener;
	private int originalVolumeStream;
	
	
	private boolean soundPanelVisible = false;
	/**
	 * Start at level 1 so the first clear has a label to reset.
	 */
	String inControlId = "in_control_1";
	String outControlId = "out_control_1";
	
	private Handler handler;
	
	int lastState;
	int retryCount;
	
	int qualityCounter = 0;
	int terVoiceGain;
	int orgVoiceGain;
	private final int qualityCheckInterval = 5;
	LinearLayout qualityBar;
	TextView qualityText;
	ImageView qualityImage;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CallFrameGUIActivity.isSpeakerOn = false;
		this.qualityCounter = 0;
		CallMediaState.mediaState = 0;
		MediaPlayerThread.clipCount=0;

		// Kept so onDestroy can give the volume keys back their earlier stream.
		originalVolumeStream= getVolumeControlStream();
		
		setContentView(R.layout.callframe);
		
		handler = new Handler();
		
		
		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		qualityText = (TextView) findViewById(R.id.link_quality);
		qualityImage = (ImageView) findViewById(R.id.link_quality_image);
		
		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
		
		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		
		dialpadDrawer.setOnDrawerCloseListener(new DtmfPadOpenListener(this));
		dialpadDrawer.setOnDrawerOpenListener(new DtmfPadCloseListener(this));

		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);

		statusText = (TextView) findViewById(R.id.statustview);

		timerText = (TextView) findViewById(R.id.timertview);

		numberText = (TextView) findViewById(R.id.numtview);
		nameText = (TextView) findViewById(R.id.nametview);
		enterNumberText = (TextView) findViewById(R.id.enternumber);
		contactImage = (ImageView) findViewById(R.id.contact_image);

		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new CallFrameToggleListener(this));
		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedListener(this));
		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new CallFrameSpeakerToggleListener(this));
		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new CallFrameSoundToggleListener(this));

		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);
		
		inControlBar = (SeekBar) findViewById(R.id.in_control);
		inControlBar.setOnSeekBarChangeListener(new CallFrameVoiceGainListener(this));
		outControlBar = (SeekBar) findViewById(R.id.out_control);
		outControlBar.setOnSeekBarChangeListener(new CallFrameOrgVoiceGainListener(this));
		

		// Below API 9 only mute and sound show, API 9 and 10 show mute and bluetooth, and API 11
		// and above show mute, speaker and bluetooth.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);
			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		} else {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}

		dtmfToneGenerator = new DtmfToneGenerator();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);
		// Unregistered in onDestroy; it is registered before any acceptCall so a status broadcast
		// sent in reply reaches this activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		String fromDialer = getIntent().getStringExtra("from_dialer");
		if (fromDialer != null) {
			// If the extra is absent or holds another value, neither branch runs and the accept
			// and decline buttons stay visible.
			if (fromDialer.compareTo("incoming") == 0) {
				statusText.setText(getString(R.string.incoming_call));
				// Volume keys control the ringer until the call is answered; showEndCallButtons
				// switches them to the call stream.
				setVolumeControlStream(AudioManager.STREAM_RING);
				findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
			} else if (fromDialer.compareTo("outgoing") == 0) {

				statusText.setText(getString(R.string.calling));
				showEndCallButtons();
			}
		}

		String callNumber = getIntent().getStringExtra("number");
		numberText.setText(callNumber);

		String contactName = ContactLookup.getContactName(this, callNumber);
		if (contactName == null) {
			contactName = getString(R.string.unknown);
		}
		nameText.setText(contactName);

		// The bitmap is tried first, then a photo URI; with neither, the layout's own image stays.
		Bitmap contactBitmap = ContactLookup.getContactPhoto(this, callNumber);
		if (contactBitmap == null) {
			Uri uri = ContactLookup.getContactPhotoUri(this, callNumber);
			if (uri != null) {
				contactImage.setImageURI(uri);
			}
		} else {
			contactImage.setImageBitmap(contactBitmap);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		try {
			// A failure leaves wakeLock null, and both acquire and release check for that.
			wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MobileDialer");
		} catch (Exception e) {

		}
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		boolean fromDialog = getIntent().getBooleanExtra("fromDialogue", false);
		if (fromDialog) {
			acceptCall();
		}

		// Passing the handler made in onCreate delivers sensor callbacks on the main thread, which
		// onSensorChanged needs because it changes views.
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL, handler);

		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// These flags let the call screen appear over the lock screen and keep the display on for
		// the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// On failure the lock may be null or not held; onDestroy checks both before releasing.
		try {
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,"MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}

	}
	

	private void acceptCall() {
		sendDialerBroadcast("from_call", "accept");
	}

	private void rejectCall() {
		sendDialerBroadcast("from_call", "reject");
		hideQualityBar();
	}

	private BroadcastReceiver dialerReceiver = new CallStatusReceiver(this);
	
	void hideQualityBar() {
		qualityBar.setVisibility(View.INVISIBLE);
		// The bar is hidden at once and the activity is finished 200 ms later.
		handler.postDelayed(new FinishCallFrameTask(this), 200);
	}

	final void sendDialerBroadcast(String emitterKey, String emitterValue) {
		Intent emitter = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");
		emitter.putExtra(emitterKey, emitterValue);
		LocalBroadcastManager.getInstance(this).sendBroadcast(emitter);
	}

	final void showEndCallButtons() {
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
		findViewById(R.id.accept_decline_button_space).setVisibility(
				View.INVISIBLE);
	}

	/**
	 * On API 11 and above the headset profile proxy is requested and the listener carries on
	 * asynchronously; below that the dialer is told directly. A disabled adapter triggers an
	 * enable request with code 100.
	 */
	final void toggleBluetooth(boolean on) {
		if (on) {
			if (bluetoothAdapter.isEnabled()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					
					profileListener = new BluetoothHeadsetOnConnectListener(this);
					bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					Toast.makeText(this, getString(R.string.bluetooth_on),
							Toast.LENGTH_LONG).show();
					sendDialerBroadcast("from_call", "start_bluetooth");
				}
			} else {
				startActivityForResult(new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE), 100);
			}
		} else {
			Toast.makeText(this, getString(R.string.bluetooth_off),
					Toast.LENGTH_SHORT).show();
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}
	}

	// Resets the label of the previously selected gain level to white.
	void clearControlLabel(SeekBar bar) {
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = inControlId;
		} else {
			labelId = outControlId;
		}
		if (labelId != null) {
			((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
					.setTextColor(Color.WHITE);
		}
	}

	// Remembers the selected gain level and marks its label green.
	void highlightControlLabel(SeekBar bar, int level) {
		String labelId;
		if (bar.getId() == R.id.in_control) {
			labelId = "in_control_" + level;
			inControlId = labelId;
		} else {
			labelId = "out_control_" + level;
			outControlId = labelId;
		}
		((TextView) findViewById(getResources().getIdentifier(labelId, "id", getPackageName())))
				.setTextColor(Color.GREEN);
	}

	void setMute(boolean mute) {
		if (mute) {
			sendDialerBroadcast("from_call", "start_mute");
		} else {
			sendDialerBroadcast("from_call", "stop_mute");
		}
	}

	void setSpeaker(boolean on) {
		if (on) {
			sendDialerBroadcast("from_call", "start_speaker");
			isSpeakerOn = true;
		} else {
			sendDialerBroadcast("from_call", "stop_speaker");
			isSpeakerOn = false;
		}
	}

	void setSoundMuted(boolean muted) {
		if (muted) {
			sendDialerBroadcast("from_call", "stop_sound");
		} else {
			sendDialerBroadcast("from_call", "start_sound");
		}
	}

	// Shows the link quality derived from the share of missing media packets.
	void updateLinkQuality() {
		// No frames counted since the last reset is shown as a network error, and the counters are
		// left as they are until frames arrive again.
		if (MediaDataReceiver.getFrameCounter() == 0) {
			qualityText.setText(getString(R.string.quality_network_error));
			qualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			// Accumulated missing count divided by 5 gives the percentage; for example 150
			// accumulated becomes 30, shown as medium. Both counters are reset after the read, so
			// each update covers only the data since the last one.
			int missingPercent = MediaDataReceiver.getAccumulated() / 5;
			MediaDataReceiver.resetAccumulated();
			MediaDataReceiver.resetFrameCounter();
			Log.i("callquality", "missing % is " + missingPercent);
			// Bands are 0 to 20 good, 21 to 40 medium, anything above poor.
			if (missingPercent <= 20) {
				qualityText.setText(getString(R.string.quality_good));
				qualityImage.setBackgroundResource(android.R.drawable.presence_online);
			} else if (missingPercent <= 40) {
				qualityText.setText(getString(R.string.quality_medium));
				qualityImage.setBackgroundResource(android.R.drawable.presence_away);
			} else {
				qualityText.setText(getString(R.string.quality_poor));
				qualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
		}
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // 100 matches the enable request in toggleBluetooth; approval retries the toggle, refusal
        // unchecks the button.
        if (requestCode == 100)
        {
            if (resultCode == RESULT_OK)
            {
            	toggleBluetooth(true);
            }
            else
            {              
            	bluetoothButton.setChecked(false);
            }
        }
    }
	
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.endcall_button:
			rejectCall();
			break;

		case R.id.accept_button:
			acceptCall();
			break;

		case R.id.decline_button:
			rejectCall();
			break;

		
		case R.id.cp_one:
			sendDialerBroadcast("send_dtmf", "1");
			enterNumberText.setText(enterNumberText.getText().toString() + "1");
			dtmfToneGenerator.playTone(1);
			break;
		case R.id.cp_two:
			sendDialerBroadcast("send_dtmf", "2");
			enterNumberText.setText(enterNumberText.getText().toString() + "2");
			dtmfToneGenerator.playTone(2);
			break;
		case R.id.cp_three:
			sendDialerBroadcast("send_dtmf", "3");
			enterNumberText.setText(enterNumberText.getText().toString() + "3");
			dtmfToneGenerator.playTone(3);
			break;
		case R.id.cp_four:
			sendDialerBroadcast("send_dtmf", "4");
			enterNumberText.setText(enterNumberText.getText().toString() + "4");
			dtmfToneGenerator.playTone(4);
			break;
		case R.id.cp_five:
			sendDialerBroadcast("send_dtmf", "5");
			enterNumberText.setText(enterNumberText.getText().toString() + "5");
			dtmfToneGenerator.playTone(5);
			break;
		case R.id.cp_six:
			sendDialerBroadcast("send_dtmf", "6");
			enterNumberText.setText(enterNumberText.getText().toString() + "6");
			dtmfToneGenerator.playTone(6);
			break;
		case R.id.cp_seven:
			sendDialerBroadcast("send_dtmf", "7");
			enterNumberText.setText(enterNumberText.getText().toString() + "7");
			dtmfToneGenerator.playTone(7);
			break;
		case R.id.cp_eight:
			sendDialerBroadcast("send_dtmf", "8");
			enterNumberText.setText(enterNumberText.getText().toString() + "8");
			dtmfToneGenerator.playTone(8);
			break;
		case R.id.cp_nine:
			sendDialerBroadcast("send_dtmf", "9");
			enterNumberText.setText(enterNumberText.getText().toString() + "9");
			dtmfToneGenerator.playTone(9);
			break;
		case R.id.cp_star:
			sendDialerBroadcast("send_dtmf", "*");
			enterNumberText.setText(enterNumberText.getText().toString() + "*");
			// Star uses tone 10 and hash tone 11, after the digits 0 to 9 that use their own
			// value.
			dtmfToneGenerator.playTone(10);
			break;
		case R.id.cp_zero:
			sendDialerBroadcast("send_dtmf", "0");
			enterNumberText.setText(enterNumberText.getText().toString() + "0");
			dtmfToneGenerator.playTone(0);
			break;
		case R.id.cp_hash:
			sendDialerBroadcast("send_dtmf", "#");
			enterNumberText.setText(enterNumberText.getText().toString() + "#");
			dtmfToneGenerator.playTone(11);
			break;
		case R.id.sound_control_button:
		case R.id.close_button:
			// Both buttons toggle the same panel; the flag is flipped after the views change, so
			// it records the new state.
			if(!soundPanelVisible)
			{
				soundControlButton.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			}
			else
			{
				soundControlButton.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);	
			}
			soundPanelVisible = !soundPanelVisible;
			break;
		}
	}

	@Override
	protected void onDestroy() {
		setVolumeControlStream(originalVolumeStream);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);

		// Modes still switched on are turned off in the dialer so they do not carry past this
		// screen.
		if (speakerButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_speaker");
		}
		if (muteButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_mute");
		}
		if (bluetoothButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}
		
		sensorManager.unregisterListener(this);

		// Releasing a wake lock that is not held throws, hence the isHeld check.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		dtmfToneGenerator.release();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		char ch = 0;
		boolean dtmf = false;
		KeyCharacterMap kmap = KeyCharacterMap
				.load(event.getDeviceId());
		ch = kmap.getNumber(keyCode);
		// getNumber returns 0 for keys with no number, so only dialable characters and delete
		// count here; they are consumed with no action.
		if ((ch >= '0' && ch <= '9') || ch == '#' || ch == '*'
				|| keyCode == KeyEvent.KEYCODE_DEL) {
			dtmf = true;
		}

		if (dtmf) {

		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			acceptCall();
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			rejectCall();
		} else {

			// Returning false passes other keys, such as Back and volume, on to default handling.
			return false;
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityLeft();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		ActivityTracker.activityResumed();
		
		// The pending flag is used once: it either starts the profile proxy or unchecks the button
		// if Bluetooth is still off, and is cleared either way.
		if (pendingBluetoothConnect && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB 
				&& bluetoothAdapter.isEnabled()) {

			profileListener = new BluetoothProfileListener(this);
			bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
		} else if (pendingBluetoothConnect && !bluetoothAdapter.isEnabled()) {
			bluetoothButton.setChecked(false);
		}
		pendingBluetoothConnect = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window mywindow = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		ViewGroup rootView = (ViewGroup) mywindow.getDecorView().findViewById(android.R.id.content);

		// Any positive distance restores the layout and leaves fullscreen; a zero reading hides
		// it. getChildAt(0) relies on the content root holding the single view set by
		// setContentView.
		if (event.values[0] > 0) {
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			rootView.getChildAt(0).setVisibility(View.VISIBLE);
		} else {
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			rootView.getChildAt(0).setVisibility(View.INVISIBLE);
		}
		mywindow.setAttributes(lp);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
