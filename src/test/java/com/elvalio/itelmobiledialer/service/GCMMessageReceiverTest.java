package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMMessageReceiverTest {

	private static void receive(Application app, Intent push) {
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast before the checks run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushStartsTheServiceWithGotPush() {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("number", "8801711000002");
		receive(app, push);
		// A push without a type starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		// The same intent is reused, so it still carries the number along with the new type and
		// CallID.
		receive(app, push.putExtra("type", "0").putExtra("CallID", "c1"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DialerService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.hasExtra("got_push"));
		// audioCallPushed is static, so this value carries over to any later test in the same JVM.
		assertTrue(GCMMessageReceiver.audioCallPushed);
	}
}
