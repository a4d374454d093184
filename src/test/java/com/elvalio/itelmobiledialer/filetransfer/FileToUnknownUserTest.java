package com.elvalio.itelmobiledialer.filetransfer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FileToUnknownUserTest {
	private static final String UNKNOWN = "8801799999999";
	private StandInSwitch standIn;
	private ServiceController<DialerService> service;
	/**
	 * Threads alive when this instance is built, before the test starts the service; the check
	 * after the test looks only at QueueWorker threads that are not in this set.
	 */
	private final Set<Thread> earlier = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

	/**
	 * Counts the failed messages stored for UNKNOWN; the cursor is closed even when counting
	 * throws.
	 */
	private static int failedFiles() {
		Cursor failed = CallLogDatabase.getInstance(RuntimeEnvironment.getApplication()).getFailedMessages(UNKNOWN);
		try {
			return failed.getCount();
		} finally {
			failed.close();
		}
	}

	@After
	public void stop() throws Exception {
		service.destroy();
		standIn.stop();
		// the stopped session's file queue worker, waiting on an empty queue, ends with it
		assertTrue(StartApp.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread instanceof QueueWorker && !earlier.contains(thread)), 10000));
	}

	/** The chat's file INVITE to a number without an account gets the switch's 404: the app acknowledges it and the file shows failed. */
	@Test
	public void aFileSentToAnUnknownUserFailsWith404() throws Exception {
		standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		service = Robolectric.buildService(DialerService.class).create();
		// Nothing is sent until the provider reports registration, for up to 20 s.
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered, 20000));
		Application app = RuntimeEnvironment.getApplication();
		File picture = new File(app.getFilesDir(), "picture.jpg");
		// Four arbitrary bytes are enough: the INVITE is refused, so the content never travels.
		Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});

		Intent send = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The extra holds the number first, then the file path.
		send.putExtra("outgoingfile", new String[] {UNKNOWN, picture.getPath()});
		LocalBroadcastManager.getInstance(app).sendBroadcast(send);

		assertTrue(StartApp.runUntil(() -> failedFiles() == 1, 20000));
		// The ACK for the refused INVITE must have reached the switch within a second of the file
		// showing failed.
		assertNotNull(standIn.awaitReceived("ACK sip:" + UNKNOWN, 1000));
	}
}
