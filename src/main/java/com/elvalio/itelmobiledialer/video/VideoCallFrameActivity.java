package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraHelper;
import com.elvalio.itelmobiledialer.customview.DragTouchListener;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.FFmpegEncoder;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.receiver.H263PlusReceiver;
import com.elvalio.itelmobiledialer.video.receiver.H263Receiver;
import com.elvalio.itelmobiledialer.video.receiver.H264Receiver;
import com.elvalio.itelmobiledialer.video.receiver.RtpReceiver;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.IOException;
import java.net.SocketException;
import java.util.Timer;

/**
 * The video call in progress (extras "number", "codec_type" 264 / 263 / 2631998): the far end's video
 * full screen, the own camera in a small draggable preview, panels that hide after 5 s without a touch.
 */
public class VideoCallFrameActivity extends Activity {
	static final long HIDE_DELAY = 5000L;
	/**
	 * Static, so it points at the view of the most recently created instance.
	 */
	static SurfaceView localSurfaceView;
	static boolean videoStarted = false;
	/**
	 * Toggled between 0 and 1. Being static, the choice carries over to the next call.
	 */
	public static int cameraId = 1;

	SurfaceView remoteSurfaceView;
	/**
	 * Capture size, also used for the encoder's frames.
	 */
	int previewWidth = 320;
	int previewHeight = 240;
	int surfaceWidth;
	int surfaceHeight;
	public String previewSize = "SMALL";
	CameraHelper cameraHelper;
	Encoder encoder;
	VideoPlayer videoPlayer;
	RtpReceiver videoReceiver;
	PowerManager.WakeLock wakeLock;
	BroadcastReceiver broadcastReceiver;
	private BroadcastReceiver crashReceiver;
	Handler uiHandler;
	View topPanel;
	View bottomPanel;
	Animation topPanelAnimation;
	Animation bottomPanelAnimation;
	long lastInteractionTime;
	TextView durationTextView;
	ImageView dtmfPadIcon;
	View dtmfPadButton;
	boolean callEnded = false;
	private String codecType;
	private CallTimer callTimer;
	private final Timer panelTimer = new Timer();
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets an incoming video call show over the lock screen and keeps the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_call_frame);
		codecType = getIntent().getStringExtra("codec_type");
		uiHandler = new Handler(getMainLooper());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		surfaceWidth = metrics.widthPixels;
		surfaceHeight = metrics.heightPixels;

		remoteSurfaceView = (SurfaceView) findViewById(R.id.remoteSurfaceView);
		localSurfaceView = (SurfaceView) findViewById(R.id.localSurfaceView);
		remoteSurfaceView.getHolder().addCallback(new DecodingSurfaceCallback(this));
		localSurfaceView.getHolder().addCallback(new EncodingSurfaceCallback(this));
		localSurfaceView.setOnTouchListener(new DragTouchListener(this, this, localSurfaceView, remoteSurfaceView));
		gestureDetector = new GestureDetector(this, new SurfaceGestureListener(this));

		topPanel = findViewById(R.id.topPanel);
		bottomPanel = findViewById(R.id.bottomPanel);
		durationTextView = (TextView) findViewById(R.id.durationTextView);
		dtmfPadIcon = (ImageView) findViewById(R.id.dtmfPadIcon);
		dtmfPadButton = findViewById(R.id.dtmfPadButton);
		MultiDirectionSlidingDrawer dtmfPadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dtmfPadDrawer);
		dtmfPadDrawer.setOnDrawerOpenListener(new DtmfPadCloseListener(this));
		dtmfPadDrawer.setOnDrawerCloseListener(new DtmfPadOpenListener(this));
		topPanelAnimation = hideAnimation(new HideViewsAnimationListener(this));
		bottomPanelAnimation = hideAnimation(new PanelAnimationListener(this));

		broadcastReceiver = new CallEndReceiver(this);
		crashReceiver = new VideoCrashReceiver(this);
		// Both receivers listen on the same action, so each sees every dialer broadcast.
		IntentFilter filter = new IntentFilter("com.elvalio.dialer.broadcastfromdialer");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, filter);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(crashReceiver, filter);

		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Video");
		// Not reference-counted, so a single release() frees it however often it was acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		callTimer = new CallTimer(this);
		callTimer.start();
		lastInteractionTime = System.currentTimeMillis();
		// The panels first hide 5 s after the screen opens.
		panelTimer.schedule(new AnimationTimerTask(this), HIDE_DELAY);
	}

	private static Animation hideAnimation(Animation.AnimationListener listener) {
		Animation animation = new AlphaAnimation(1f, 0f);
		// The fade lasts 500 ms.
		animation.setDuration(500L);
		animation.setAnimationListener(listener);
		return animation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.endcall_button:
			// The dialer is told to hang up before the screen is finished on another thread.
			sendDialerBroadcast("from_call", "reject");
			new Thread(new FinishActivityTask(this)).start();
			break;
		case R.id.cameraSwitchButton:
			switchCamera();
			break;
		default:
			break;
		}
	}

	public void sendDtmf(View key) {
		sendDialerBroadcast("send_dtmf", ((TextView) key).getText().toString());
	}

	private void switchCamera() {
		cameraHelper.stopPreview();
		// 1 - cameraId flips 0 and 1. The old preview is stopped before the other camera opens.
		cameraId = 1 - cameraId;
		try {
			// If the camera will not open or rejects the size, the preview stays stopped.
			if (cameraHelper.open(cameraId) && cameraHelper.setPreviewSize(previewWidth, previewHeight)) {
				cameraHelper.setPreviewDisplay(localSurfaceView.getHolder());
				cameraHelper.startPreview();
			}
		} catch (IOException e) {
			handleError(e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		sendDialerBroadcast("from_call", "reject");
		new Thread(new FinishActivityTask(this)).start();
	}

	private void sendDialerBroadcast(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/** The encoder of the own camera's frames, streaming to the far end; null if it cannot be had. */
	Encoder createEncoder() {
		try {
			// Same size as the preview, so camera frames feed it without scaling.
			Encoder encoder = new FFmpegEncoder(previewWidth, previewHeight, getApplicationContext());
			encoder.startStreaming();
			return encoder;
		} catch (SocketException e) {
			Log.e("VideoCallFrameActivity", "encoder not created: " + e);
			return null;
		}
	}

	/** Receives the far end's RTP by codec and plays it on the given surface. */
	void startRendering(RenderingSurface surface) {
		// "263" and "2631998" decode as video/3gpp. Anything else, null included, is taken as
		// H.264.
		boolean h263 = "263".equals(codecType) || "2631998".equals(codecType);
		videoPlayer = new VideoPlayer(surface, h263 ? "video/3gpp" : "video/avc");
		if ("263".equals(codecType)) {
			videoReceiver = new H263Receiver(videoPlayer);
		} else if ("2631998".equals(codecType)) {
			videoReceiver = new H263PlusReceiver(videoPlayer);
		} else {
			videoReceiver = new H264Receiver(videoPlayer);
		}
		videoReceiver.start();
		videoStarted = true;
	}

	void releaseResources() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(crashReceiver);
		callTimer.cancel();
		// Safe to reach once only in the sense that the lock is not reference-counted; see
		// onCreate.
		wakeLock.release();
		videoStarted = false;
	}

	@Override
	protected void onDestroy() {
		// No hide task runs after destroy. A cancelled Timer throws if showControls schedules on
		// it later.
		panelTimer.cancel();
		super.onDestroy();
	}

	void handleError(String message) {
		Log.e("VideoCallFrameActivity", "video error: " + message);
		// Any video error hangs up the whole call, not only the video.
		killVideoActivity();
	}

	void endCall() {
		// Set before finish() so it already reads true during teardown.
		callEnded = true;
		finish();
	}

	void killVideoActivity() {
		sendDialerBroadcast("from_call", "reject");
		endCall();
	}

	void updateSurfaceSize(int width, int height) {
		ViewGroup.LayoutParams params = remoteSurfaceView.getLayoutParams();
		params.width = width;
		params.height = height;
		remoteSurfaceView.setLayoutParams(params);
	}

	void showControls() {
		lastInteractionTime = System.currentTimeMillis();
		topPanel.clearAnimation();
		bottomPanel.clearAnimation();
		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);
		// Every call schedules another task; earlier ones are not cancelled.
		panelTimer.schedule(new InactivityAnimationTask(this), HIDE_DELAY);
	}

	public void handlePreviewTap() {
		lastInteractionTime = System.currentTimeMillis();
	}

	public void handleSmallSizeTap() {
		// SMALL grows to MEDIUM at half the screen width; MEDIUM shrinks back to a quarter.
		resizePreview("MEDIUM", surfaceWidth / 2);
	}

	public void handleMediumSizeTap() {
		resizePreview("SMALL", surfaceWidth / 4);
	}

	private void resizePreview(String size, int width) {
		previewSize = size;
		ViewGroup.LayoutParams params = localSurfaceView.getLayoutParams();
		params.width = width;
		// Height is width × 320 / 240, a portrait frame for the landscape capture. On a
		// 1080-px-wide screen, SMALL is 270 × 360.
		params.height = width * previewWidth / previewHeight;
		localSurfaceView.setLayoutParams(params);
	}
}
