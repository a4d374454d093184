package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCallScreensTest {

	/**
	 * Both screens read the number and the codec type. "264" is the codec the in-call screen must
	 * receive.
	 */
	private static Intent call(Class<?> screen, String number) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("number", number);
		intent.putExtra("codec_type", "264");
		return intent;
	}

	@Test
	public void outgoingScreenBecomesInCallScreenWhenTheVideoCallIsAccepted() {
		OutgoingVideoCallerAcitivity outgoing = Robolectric.buildActivity(OutgoingVideoCallerAcitivity.class,
				call(OutgoingVideoCallerAcitivity.class, "8801711000002")).setup().get();
		Intent accepted = new Intent("com.elvalio.dialer.broadcastfromdialer");
		accepted.putExtra("video_accept", "264");
		// LocalBroadcastManager delivers on the main looper, so nothing is received until it is
		// idled.
		LocalBroadcastManager.getInstance(outgoing).sendBroadcast(accepted);
		shadowOf(Looper.getMainLooper()).idle();

		// On accept the outgoing screen finishes and hands the number and codec on to the in-call
		// screen.
		assertTrue(outgoing.isFinishing());
		Intent started = shadowOf(outgoing).getNextStartedActivity();
		assertEquals(VideoCallFrameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("8801711000002", started.getStringExtra("number"));
		assertEquals("264", started.getStringExtra("codec_type"));
		VideoCallFrameActivity inCall = Robolectric.buildActivity(VideoCallFrameActivity.class, started).setup().get();
		assertFalse(inCall.isFinishing());
	}

	@Test
	public void decliningAnIncomingVideoCallSendsTheReject() {
		List<String> sent = new ArrayList<String>();
		// The receiver is registered before the screen exists, so the reject cannot be sent before
		// anyone listens.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent.getStringExtra("from_call"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		IncomingVideoCallAcitivity incoming = Robolectric.buildActivity(IncomingVideoCallAcitivity.class,
				call(IncomingVideoCallAcitivity.class, "8801711000002")).setup().get();

		incoming.findViewById(R.id.decline_video_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one broadcast: a second reject would show up here.
		assertEquals(1, sent.size());
		assertEquals("reject", sent.get(0));
		assertTrue(incoming.isFinishing());
	}
}
