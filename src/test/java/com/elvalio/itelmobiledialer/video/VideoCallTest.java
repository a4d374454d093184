package com.elvalio.itelmobiledialer.video;

import static com.elvalio.itelmobiledialer.calllog.CallLogActivityTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.customview.CameraHelper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.video.encoding.FFmpegEncoder;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
	private final BlockingQueue<byte[]> decoded = new LinkedBlockingQueue<byte[]>();
	private StandInSwitch standIn;
	private ServiceController<DialerService> service;

	/**
	 * Each unit gets the four-byte start code 00 00 00 01. The decoder below receives frames in
	 * this form.
	 */
	private static byte[] annexB(byte[]... units) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] unit : units) {
			out.write(new byte[] {0, 0, 0, 1}, 0, 4);
			out.write(unit, 0, unit.length);
		}
		return out.toByteArray();
	}

	/** The stand-in encoder's slice of a uniform frame: every 16th luma byte after the NAL header, then the stop bit. */
	private static byte[] slice(int header, byte luma) {
		// 320 * 240 / 16 = 4800 luma bytes, plus the header and stop bytes, gives 4802 bytes.
		byte[] slice = new byte[2 + 320 * 240 / 16];
		Arrays.fill(slice, luma);
		slice[0] = (byte) header;
		slice[slice.length - 1] = (byte) 0x80;
		return slice;
	}

	/**
	 * A one-slot array lets the lambda store the result. Once found, the intent is not overwritten
	 * by later empty polls.
	 */
	private static Intent started() throws InterruptedException {
		Intent[] intent = new Intent[1];
		StartApp.runUntil(() -> intent[0] != null || (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				30000);
		return intent[0];
	}

	/** The registered app user with a camera, the stand-in encoder and a decoder that hands each frame to decoded. */
	@Before
	public void register() throws Exception {
		standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		Application app = RuntimeEnvironment.getApplication();
		// The registration wait below also waits for CodecSupport.hasH264Encoder.
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
				.putString("video_available_mediacodec_h264_encoder_name", "OMX.standin.h264").commit();
		// The default ringtone gets media info so the shadow player can take it as a data source
		// when an incoming call rings.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Camera 0 keeps the default facing and camera 1 is front-facing, so both cameras exist.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		// The decoder copies every input to decoded unchanged, so each entry is exactly one buffer
		// the app gave the decoder.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
			byte[] frame = new byte[in.remaining()];
			in.get(frame);
			decoded.add(frame);
			out.put(frame);
		}));
		// Cleared before the service starts, so the wait sees this registration and not one left
		// by an earlier test.
		SIPProvider.registered = false;
		service = Robolectric.buildService(DialerService.class).create();
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered && standIn.isRegistered(StartApp.USER) && CodecSupport.hasH264Encoder, 20000));
	}

	@After
	public void stop() {
		service.destroy();
		standIn.stop();
	}

	/** Brings the screen's surfaces up, or takes them down as Android does when the finished screen goes. */
	private static void surfaces(VideoCallFrameActivity screen, boolean created) {
		// The local view is static and the remote view belongs to the screen. Both must get the
		// callbacks.
		for (SurfaceView view : new SurfaceView[] {screen.remoteSurfaceView, VideoCallFrameActivity.localSurfaceView}) {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				if (created) {
					callback.surfaceCreated(view.getHolder());
				} else {
					callback.surfaceDestroyed(view.getHolder());
				}
			}
		}
	}

	/** Opens the in-call screen of intent, lets its surfaces come up, feeds the camera and checks two frames come back. */
	private VideoCallFrameActivity inCallScreenShowsFrames(Intent intent) throws InterruptedException {
		assertEquals(VideoCallFrameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("264", intent.getStringExtra("codec_type"));
		VideoCallFrameActivity screen = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup().get();
		surfaces(screen, true);
		// 320 * 240 * 3 / 2 = 115200 bytes, one 4:2:0 frame. Filling it with 0x10 makes every
		// slice's luma bytes 0x10.
		byte[] preview = new byte[320 * 240 * 3 / 2];
		Arrays.fill(preview, (byte) 0x10);
		Camera camera = ReflectionHelpers.getStaticField(CameraHelper.class, "camera");
		long end = System.currentTimeMillis() + 10000;
		// Frames are fed every 70 ms until two have been decoded or 10 s pass.
		while (decoded.size() < 2 && System.currentTimeMillis() < end) {
			shadowOf(camera).invokePreviewCallback(preview);
			Thread.sleep(70);
		}
		// The first frame must carry SPS and PPS ahead of the key slice (0x65). The next carries a
		// non-key slice (0x41) alone.
		assertArrayEquals(annexB(FFmpegEncoder.sps, FFmpegEncoder.pps, slice(0x65, (byte) 0x10)), decoded.poll(1, TimeUnit.SECONDS));
		assertArrayEquals(annexB(slice(0x41, (byte) 0x10)), decoded.poll(1, TimeUnit.SECONDS));
		return screen;
	}

	private IncomingVideoCallAcitivity incomingScreen() throws InterruptedException {
		Intent incoming = started();
		assertEquals(IncomingVideoCallAcitivity.class.getName(), incoming.getComponent().getClassName());
		return Robolectric.buildActivity(IncomingVideoCallAcitivity.class, incoming).setup().get();
	}

	/** The messages the stand-in received that start with start and contain text. */
	private List<String> received(String start, String text) {
		List<String> messages = new ArrayList<String>();
		for (String message : standIn.received()) {
			if (message.startsWith(start) && message.contains(text)) {
				messages.add(message);
			}
		}
		return messages;
	}

	/** A video call placed as the dial pad's video button does, to the stand-in's far end that echoes the media; then one from the contact. */
	@Test
	public void videoCallFromTheDialPadShowsTheFarEndsFramesAndEndsByBye() throws Exception {
		// the first start of a screen is slow here; the answer must not come before the outgoing screen listens for it
		Robolectric.buildActivity(OutgoingVideoCallerAcitivity.class, new Intent().putExtra("number", "8801912345")).setup().destroy();
		standIn.setAnswerDelay(8000);
		Message message = service.get().obtainMessage();
		message.what = 15;
		message.obj = "8801912345";
		service.get().sendMessage(message);
		Intent outgoing = started();
		assertEquals(OutgoingVideoCallerAcitivity.class.getName(), outgoing.getComponent().getClassName());
		OutgoingVideoCallerAcitivity calling = Robolectric.buildActivity(OutgoingVideoCallerAcitivity.class, outgoing).setup().get();
		// The second started activity is the in-call screen. The outgoing screen must already be
		// finishing.
		Intent inCall = started();
		assertTrue(calling.isFinishing());
		VideoCallFrameActivity screen = inCallScreenShowsFrames(inCall);

		screen.findViewById(R.id.endcall_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The end button must put a BYE on the wire within 5 s, before the screen finishes.
		assertNotNull(standIn.awaitReceived("BYE ", 5000));
		assertTrue(StartApp.runUntil(screen::isFinishing, 5000));
		surfaces(screen, false);

		// Only messages from the second call remain for the INVITE search below.
		standIn.clearReceived();
		StandInContacts.install();
		long farEnd = StandInContacts.addContact(service.get(), "Far End", "8801912345");
		PhoneBookContainerActivity phoneBook = Robolectric.buildActivity(PhoneBookContainerActivity.class).setup().get();
		settle();
		// "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives the first page.
		ListView contacts = ((ListFragment) phoneBook.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0"))
				.getListView();
		// The row id passed is the contact id, so the detail opened is that contact's.
		contacts.performItemClick(contacts.getChildAt(0), 0, farEnd);
		settle();
		((ListView) phoneBook.findViewById(R.id.phoneno)).getChildAt(0).findViewById(R.id.video_call_button).performClick();
		assertTrue(StartApp.runUntil(() -> !received("INVITE ", "").isEmpty(), 10000));
		// The INVITE must offer video, not audio only.
		assertTrue(received("INVITE ", "").get(0).contains("m=video "));
	}

	/** The far end's video INVITE answered on the incoming screen: video both ways until the far end hangs up; a second one declined. */
	@Test
	public void incomingVideoCallAnsweredShowsFramesUntilTheFarEndHangsUpAndASecondIsDeclined() throws Exception {
		// The call id is kept so the far end can hang up this call.
		String callId = standIn.videoCall("8801922222", StartApp.USER);
		incomingScreen().findViewById(R.id.answer_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent inCall = started();
		// Matching " INVITE\r\n" keeps only the 200 whose CSeq answers the INVITE. It must offer
		// video.
		assertTrue(StartApp.runUntil(() -> !received("SIP/2.0 200", " INVITE\r\n").isEmpty(), 5000));
		assertTrue(received("SIP/2.0 200", " INVITE\r\n").get(0).contains("m=video "));
		VideoCallFrameActivity screen = inCallScreenShowsFrames(inCall);
		standIn.hangUp(callId);
		assertTrue(StartApp.runUntil(screen::isFinishing, 5000));
		surfaces(screen, false);

		standIn.clearReceived();
		standIn.videoCall("8801933333", StartApp.USER);
		incomingScreen().findViewById(R.id.decline_video_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining sends 486. Since received was cleared, no 200 for an INVITE may follow.
		assertTrue(StartApp.runUntil(() -> !received("SIP/2.0 486", " INVITE\r\n").isEmpty(), 5000));
		assertTrue(received("SIP/2.0 200", " INVITE\r\n").isEmpty());
	}
}
