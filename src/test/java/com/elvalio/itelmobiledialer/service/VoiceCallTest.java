package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.media.CallMediaStateTest;
import com.elvalio.itelmobiledialer.media.MediaPlayerThread;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives DialerService against a local StandInSwitch over real sockets. Signalling and media run
 * on background threads, so every check polls against a wall-clock deadline.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
	private static final String USER = "8801711000";
	private StandInSwitch standIn;
	private ServiceController<DialerService> controller;

	@Before
	public void register() throws Exception {
		// Recording reads a fixed microphone source, so outgoing audio packets carry sound until
		// mute is pressed.
		ShadowAudioRecord.setSource(CallMediaStateTest.MICROPHONE);
		standIn = new StandInSwitch().start();
		standIn.addAccount(USER, "secret", "10.00");
		Application app = RuntimeEnvironment.getApplication();
		// Registers the default ringtone with ShadowMediaPlayer (30000 ms long, no preparation
		// delay) so an incoming call can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", StandInSwitch.OPERATOR_CODE)
				.putString("username", USER).putString("password", "secret").commit();
		// Points the app's provisioning lookup at the standIn's provisioning port on 127.0.0.2.
		FileOutputStream out = app.openFileOutput("FB_PROV_IP.txt", Context.MODE_PRIVATE);
		out.write(("127.0.0.2:" + standIn.provisioningPort() + "\n").getBytes());
		out.close();
		// Statics outlive a test in the same JVM: the registration flag and the singletons are
		// reset so they are rebuilt against this test's application.
		SIPProvider.registered = false;
		ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
		ReflectionHelpers.setStaticField(CallLogDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(MediaPlayerThread.class, "instance", null);
		Robolectric.buildActivity(CallFrameGUIActivity.class).setup().destroy();
		controller = Robolectric.buildService(DialerService.class).create();
		// Registration runs over UDP; wait up to 20 s until both the app and the standIn see it.
		long end = System.currentTimeMillis() + 20000;
		while (!(SIPProvider.registered && standIn.isRegistered(USER)) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(SIPProvider.registered);
	}

	@After
	public void stop() {
		controller.destroy();
		standIn.stop();
		ShadowAudioRecord.clearSource();
		SIPProvider.registered = false;
	}

	private void dial(String number) {
		// The service's handler treats what 1, with the number in obj, as a dial request.
		Message message = controller.get().obtainMessage();
		message.what = 1;
		message.obj = number;
		controller.get().sendMessage(message);
	}

	private CallFrameGUIActivity callScreen() throws InterruptedException {
		// The service starts the call screen only as a recorded intent; it is replayed into a
		// fresh activity here.
		Intent intent = null;
		long end = System.currentTimeMillis() + 5000;
		while (intent == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(intent);
		return Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup().get();
	}

	private void awaitStatus(CallFrameGUIActivity screen, int text) throws InterruptedException {
		String wanted = screen.getString(text);
		long end = System.currentTimeMillis() + 20000;
		while (!wanted.equals(((TextView) screen.findViewById(R.id.statustview)).getText().toString()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// Runs posted main-thread work so status text updates reach the view before the next
			// check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(wanted, ((TextView) screen.findViewById(R.id.statustview)).getText().toString());
	}

	/** Waits for the call log to hold rows entries, checks the latest and returns its duration. */
	private long awaitCallLog(int rows, String number, int type) throws InterruptedException {
		// Newest row first; a cursor does not see rows added after its query, so it is re-queried
		// each round.
		Cursor log = CallLogDatabase.getInstance(controller.get()).getCallLogs(rows);
		long end = System.currentTimeMillis() + 5000;
		while (log.getCount() < rows && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			log.close();
			log = CallLogDatabase.getInstance(controller.get()).getCallLogs(rows);
		}
		assertEquals(rows, log.getCount());
		assertTrue(log.moveToFirst());
		assertEquals(number, log.getString(log.getColumnIndex("number")));
		assertEquals(type, log.getInt(log.getColumnIndex("type")));
		long duration = log.getLong(log.getColumnIndex("duration"));
		log.close();
		return duration;
	}

	private int responses(String status, String method) {
		int count = 0;
		for (String message : standIn.received()) {
			// Counts messages whose status line and CSeq method match; (?s) lets .* run across
			// CRLFs.
			count += message.startsWith("SIP/2.0 " + status) && message.matches("(?s).*CSeq: \\d+ " + method + "\r\n.*") ? 1 : 0;
		}
		return count;
	}

	private void awaitResponse(String status, String method) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (responses(status, method) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(status + " " + method + " " + standIn.received(), responses(status, method) > 0);
	}

	/** The packets the relay received from index from on with payloadType. */
	private List<byte[]> rtp(int payloadType, int from) {
		List<byte[]> media = standIn.media();
		List<byte[]> packets = new ArrayList<>();
		for (byte[] packet : media.subList(from, media.size())) {
			// The second RTP header byte holds the marker bit and the payload type; 0x7f drops the
			// marker.
			if ((packet[1] & 0x7f) == payloadType) {
				packets.add(packet);
			}
		}
		return packets;
	}

	/** Whether an audio packet's frames are the codec's silence (mu-law 0). */
	private static boolean silent(byte[] packet) {
		// Skips the 12-byte RTP fixed header.
		for (int i = 12; i < packet.length; i++) {
			if (packet[i] != (byte) 0xFF) {
				return false;
			}
		}
		return true;
	}

	/** Records the loudest sample the app's audio tracks play, and counts the writes. */
	@Implements(AudioTrack.class)
	public static class PlayedAudio extends ShadowAudioTrack {
		static volatile int loudest;
		static volatile int writes;

		@Implementation
		protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
			for (int i = offsetInShorts; i < offsetInShorts + sizeInShorts; i++) {
				loudest = Math.max(loudest, Math.abs(audioData[i]));
			}
			writes++;
			// Reports every short as written.
			return sizeInShorts;
		}
	}

	private CallFrameGUIActivity incomingCallScreen() throws InterruptedException {
		awaitResponse("183", "INVITE");
		CallFrameGUIActivity screen = callScreen();
		assertEquals(screen.getString(R.string.incoming_call), ((TextView) screen.findViewById(R.id.statustview)).getText().toString());
		return screen;
	}

	@Test
	public void outgoingAnsweredCallConnectsCarriesAudioAndEndsByBye() throws Exception {
		// The answer arrives 10 s after the INVITE; the two Record-Route entries let the ACK's
		// route order be checked.
		standIn.setAnswerDelay(10000);
		standIn.setRecordRoutes("<sip:edge@127.0.0.1;lr>", "<sip:core@127.0.0.1;lr>");
		dial("8801912345");
		CallFrameGUIActivity screen = callScreen();
		awaitStatus(screen, R.string.connected);
		assertNotNull(standIn.awaitReceived("ACK ", 5000));
		// the answer's route set, in reverse
		assertNotNull(standIn.awaitReceived("\r\nRoute: <sip:core@127.0.0.1;lr>, <sip:edge@127.0.0.1;lr>\r\n", 5000));
		// Lets media flow so the logged duration is at least 1500 ms.
		Thread.sleep(1500);
		assertTrue(standIn.mediaPackets() > 0);
		screen.findViewById(R.id.endcall_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(standIn.awaitReceived("BYE ", 5000));
		// Type 0 is an outgoing call in these tests.
		assertTrue(awaitCallLog(1, "8801912345", 0) >= 1500);
	}

	@Test
	public void outgoingCallEndedBeforeTheAnswerIsCancelled() throws Exception {
		// A 60 s answer delay keeps the call unanswered while it is ended.
		standIn.setAnswerDelay(60000);
		dial("8801912345");
		CallFrameGUIActivity screen = callScreen();
		// Waits for the INVITE resent with credentials. Its CSeq number must carry over to the
		// CANCEL and to the ACK.
		String invite = standIn.awaitReceived("Proxy-Authorization", 5000);
		Thread.sleep(500);
		// Drops earlier traffic so the awaits below match only messages sent after the hang-up.
		standIn.clearReceived();
		screen.findViewById(R.id.endcall_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String cseq = "(?s).*CSeq: " + invite.replaceAll("(?s).*CSeq: (\\d+) .*", "$1");
		assertTrue(standIn.awaitReceived("CANCEL sip:8801912345", 5000).matches(cseq + " CANCEL\r\n.*"));
		assertTrue(standIn.awaitReceived("ACK sip:8801912345", 5000).matches(cseq + " ACK\r\n.*"));
		// A cancelled call is logged with duration 0.
		assertEquals(0, awaitCallLog(1, "8801912345", 0));
	}

	@Test
	@Config(shadows = PlayedAudio.class)
	public void inCallControlsReachTheFarEnd() throws Exception {
		standIn.setAnswerDelay(5000);
		dial("8801912345");
		CallFrameGUIActivity screen = callScreen();
		// Audio is played within 4 s, before the 5 s answer delay runs out, and the status is
		// still not connected.
		assertTrue(StartApp.runUntil(() -> PlayedAudio.writes > 0, 4000));
		assertFalse(((TextView) screen.findViewById(R.id.statustview)).getText().toString().equals(screen.getString(R.string.connected)));
		awaitStatus(screen, R.string.connected);
		Thread.sleep(1000);
		// The reset comes after 1 s, so the measured level covers connected-call audio only.
		PlayedAudio.loudest = 0;
		Thread.sleep(500);
		int played = PlayedAudio.loudest;
		assertTrue(played > 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.quality_bar).getVisibility());
		((SeekBar) screen.findViewById(R.id.out_control)).setProgress(3);
		PlayedAudio.loudest = 0;
		Thread.sleep(500);
		assertEquals(2 * played, PlayedAudio.loudest, played / 10);
		int from = standIn.mediaPackets();
		screen.findViewById(R.id.cp_five).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		List<byte[]> dtmf = rtp(101, from);
		assertTrue(dtmf.size() > 0);
		// The first payload byte of a telephone-event is the event code; the 5 key sends event 5.
		assertEquals(5, dtmf.get(0)[12]);
		// Audio is still non-silent before mute.
		assertFalse(silent(rtp(18, from).get(0)));
		screen.findViewById(R.id.mute_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Lets packets sent before mute arrive before the baseline count is taken.
		Thread.sleep(300);
		from = standIn.mediaPackets();
		Thread.sleep(500);
		List<byte[]> muted = rtp(18, from);
		assertFalse(muted.isEmpty());
		for (byte[] packet : muted) {
			assertTrue(silent(packet));
		}
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		assertFalse(audio.isSpeakerphoneOn());
		screen.findViewById(R.id.speaker_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isSpeakerphoneOn());
		// Set up an enabled adapter with one connected headset behind the HEADSET profile proxy
		// before pressing the bluetooth button.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		screen.findViewById(R.id.bluetooth_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isBluetoothScoOn());
	}

	@Test
	public void busyAndNotFoundAnswersAreAcknowledged() throws Exception {
		standIn.addBusyNumber("8801955555");
		// 8801955555 is answered busy; 5550001 is not held by the standIn.
		for (String number : new String[] {"8801955555", "5550001"}) {
			standIn.clearReceived();
			dial(number);
			int acks = 0;
			long end = System.currentTimeMillis() + 30000;
			// Two ACKs per number: one for the proxy challenge before the authorized INVITE, one
			// for the final failure answer.
			while (acks < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				acks = 0;
				for (String message : standIn.received()) {
					acks += message.startsWith("ACK sip:" + number) ? 1 : 0;
				}
			}
			assertEquals(number + " " + standIn.received(), 2, acks);
		}
	}

	@Test
	public void incomingCallAcceptedCarriesAudioAndEndsByFarEndBye() throws Exception {
		// Returns the Call-ID that hangUp uses to end this call from the far end.
		String callId = standIn.call("8801922222", USER);
		CallFrameGUIActivity screen = incomingCallScreen();
		screen.findViewById(R.id.accept_button).performClick();
		awaitStatus(screen, R.string.connected);
		awaitResponse("200", "INVITE");
		// Over 2 s exactly one 200 is seen, so the answer is not repeated once acknowledged.
		Thread.sleep(2000);
		assertEquals(1, responses("200", "INVITE"));
		assertTrue(standIn.mediaPackets() > 0);
		standIn.hangUp(callId);
		awaitResponse("200", "BYE");
		// Type 1 is an incoming call; the 2 s sleep bounds the duration from below.
		assertTrue(awaitCallLog(1, "8801922222", 1) >= 2000);
		// Lets the delayed finish of the call screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void incomingCallsRejectedOrCancelledAreNotedMissed() throws Exception {
		standIn.call("8801922222", USER);
		CallFrameGUIActivity screen = incomingCallScreen();
		screen.findViewById(R.id.decline_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitResponse("486", "INVITE");
		assertEquals(0, responses("200", "INVITE"));
		// Type 2 marks a missed call, whether declined here or cancelled below.
		awaitCallLog(1, "8801922222", 2);
		standIn.clearReceived();
		String callId = standIn.call("8801933333", USER);
		awaitResponse("183", "INVITE");
		// Hanging up before the answer is a CANCEL from the standIn: 200 to the CANCEL, then 487
		// to the INVITE.
		standIn.hangUp(callId);
		awaitResponse("200", "CANCEL");
		awaitResponse("487", "INVITE");
		awaitCallLog(2, "8801933333", 2);
		// Missed-call notification id 2 counts both calls in its title.
		Notification missed = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals(screen.getString(R.string.missed_calls, 2), shadowOf(missed).getContentTitle());
	}
}
