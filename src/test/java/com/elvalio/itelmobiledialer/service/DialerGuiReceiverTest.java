package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvalio.itelmobiledialer.media.CallMediaState;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerGuiReceiverTest {

	private static void send(DialerService service, String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		new DialerGuiReceiver(service).onReceive(service, intent);
	}

	@Test
	public void callScreenActionsReachTheMediaOfTheCall() {
		DialerService service = Robolectric.buildService(DialerService.class).get();
		// The receiver acts on the service's sipProvider, so one is set before any action is sent.
		service.sipProvider = new SIPProvider(service);
		send(service, "from_call", "start_mute");
		// mediaState is static: 1 after start_mute and 0 after stop_mute.
		assertEquals(1, CallMediaState.mediaState);
		send(service, "from_call", "stop_mute");
		assertEquals(0, CallMediaState.mediaState);
		send(service, "from_call", "stop_sound");
		assertTrue(service.sipProvider.playbackPaused);
	}
}
