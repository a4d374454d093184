package com.elvalio.itelmobiledialer.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInMediaStore;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Pictures between the chat's share pad and another registered user, whose side is the app's own transfer classes on the switch's relay. */
@RunWith(RobolectricTestRunner.class)
public class SharePadTransferTest {
	private static final String FRIEND = "8801711000002";
	private StandInSwitch standIn;
	private ServiceController<DialerService> service;
	private ActivityController<SendMessageActivity> chat;

	@Before
	public void openChat() throws Exception {
		standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		// FRIEND is a registered user at the switch, so INVITEs to it are relayed and not refused.
		standIn.addRegisteredUser(FRIEND, "friend", "5.00");
		StandInContacts.install();
		service = Robolectric.buildService(DialerService.class).create();
		// Both sides must agree: the app's flag and the switch's own record of USER.
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered && standIn.isRegistered(StartApp.USER), 20000));
		chat = Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("number", FRIEND)).setup();
	}

	@After
	public void stop() {
		// The chat goes first, then the service, then the switch; the static registered flag would
		// otherwise carry into the next test.
		chat.pause().stop().destroy();
		service.destroy();
		standIn.stop();
		SIPProvider.registered = false;
	}

	private static File picture(File dir, String name) throws Exception {
		// A 200 × 200 picture with a coloured diagonal, so the PNG is not uniform; every channel
		// stays within 0..255 (x * 7 % 256 for the blue).
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			bitmap.setPixel(x, x, Color.rgb(x, 255 - x, x * 7 % 256));
		}
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The chat's file row sent (me) or received (he), laid out, or null. */
	private static View fileRow(SendMessageActivity chat, int multimedia) {
		ListView list = (ListView) chat.findViewById(R.id.message_list);
		// The ListView has no child rows until it is measured and laid out; 480 × 800 is the frame
		// used throughout.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row has views for both directions; only the one matching the requested
			// direction is visible.
			if (list.getChildAt(i).findViewById(multimedia).getVisibility() == View.VISIBLE) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The delivery icon of the chat's sent file row; 0 while there is none. */
	private static int sentFileIcon(SendMessageActivity chat) {
		View row = fileRow(chat, R.id.message_multimedia_me);
		Drawable icon = row == null ? null : ((ImageView) row.findViewById(R.id.delivery_status)).getDrawable();
		// The resource id Robolectric recorded when the drawable was created.
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	/** The delivery status of the chat's received file row (showing the view); 0 while there is none. */
	private static int receivedFileStatus(SendMessageActivity chat, int view) {
		ListView list = (ListView) chat.findViewById(R.id.message_list);
		View row = fileRow(chat, view);
		if (row == null) {
			return 0;
		}
		// The child index plus the first visible position gives the row's adapter position, whose
		// item is the row's cursor.
		Cursor shown = (Cursor) list.getItemAtPosition(list.getFirstVisiblePosition() + list.indexOfChild(row));
		return shown.getInt(shown.getColumnIndex("deliverystatus"));
	}

	/** The file INVITE naming the file that the switch relayed to FRIEND, or null. */
	private String invite(String name) {
		return standIn.received().stream().filter(entry -> entry.startsWith(FRIEND + " <- INVITE ") && entry.contains(name)).findFirst().orElse(null);
	}

	/** Opens the chat's share pad and presses its option (0 camera, 1 video, 2 gallery, 3 file chooser); the activity it starts. */
	private static ShadowActivity.IntentForResult share(SendMessageActivity screen, int option) {
		// The share button is pressed only when the pad is absent or hidden, so repeated shares
		// reuse an open pad.
		if (screen.findViewById(R.id.multimedia_share_grid_view) == null || !screen.findViewById(R.id.multimedia_share_grid_view).isShown()) {
			screen.findViewById(R.id.button_filetransfer).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		GridView pad = (GridView) screen.findViewById(R.id.multimedia_share_grid_view);
		pad.measure(0, 0);
		// The grid has no children to click until it is laid out; option is the child's position.
		pad.layout(0, 0, 480, 200);
		pad.getChildAt(option).findViewById(R.id.sharing_icon).performClick();
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** Receives, as FRIEND, the file whose INVITE the switch relayed, and checks it is byte-identical to the one sent. */
	private void arrivesWhole(File sent) throws Exception {
		assertTrue(StartApp.runUntil(() -> invite(sent.getName()) != null, 10000));
		String invite = invite(sent.getName());
		// The relay's port follows MEDIA_TRANSFER_PORT in the INVITE text.
		Matcher port = Pattern.compile(StandInSwitch.MEDIA_TRANSFER_PORT + "(\\d+)").matcher(invite);
		assertTrue(port.find());
		CountDownLatch received = new CountDownLatch(1);
		// FRIEND's receiver reads the file description from the whole INVITE and exchanges with
		// the switch's relay on loopback.
		FileReceiver friend = FileTransferTest.receive(new FileInfo(new ByteArray(invite)),
				new InetSocketAddress("127.0.0.1", Integer.parseInt(port.group(1))), received);
		assertTrue(received.await(20, TimeUnit.SECONDS));
		assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(friend.getFilePath()).toPath()));
	}

	/** A camera app the package manager resolves for the action. */
	private static void installApp(String action) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.camera";
		app.activityInfo.name = "com.example.camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), app);
	}

	@Test
	public void aPictureFromTheSharePadArrivesWholeAtTheOtherUserAndShowsSent() throws Exception {
		SendMessageActivity screen = chat.get();

		ShadowActivity.IntentForResult gallery = share(screen, 2);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = picture(screen.getCacheDir(), "holiday.png");
		// The gallery answers with a file Uri to the picked picture.
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		arrivesWhole(picked);
		assertTrue(StartApp.runUntil(() -> sentFileIcon(screen) == R.drawable.ims_sending_success, 10000));
	}

	@Test
	public void aPhotoAVideoAndAChosenFileFromTheSharePadArriveWholeAtTheOtherUser() throws Exception {
		installApp(MediaStore.ACTION_IMAGE_CAPTURE);
		installApp(MediaStore.ACTION_VIDEO_CAPTURE);
		StandInMediaStore.install();
		SendMessageActivity screen = chat.get();

		ShadowActivity.IntentForResult camera = share(screen, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo goes where the camera intent's EXTRA_OUTPUT points; the test writes it there
		// itself before answering RESULT_OK with no data.
		File photo = new File(FilePathResolver.getPath(screen, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		picture(photo.getParentFile(), photo.getName());
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		arrivesWhole(photo);
		// A cancelled video capture must not touch the photo already sent.
		shadowOf(screen).receiveResult(share(screen, 1).intent, Activity.RESULT_CANCELED, null);
		assertTrue(photo.exists()); // a video capture cancelled after it leaves the sent photo
		// a recorder's answer that no provider resolves to a file sends nothing
		shadowOf(screen).receiveResult(share(screen, 1).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.camera/video/1")));
		assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

		ShadowActivity.IntentForResult recorder = share(screen, 1);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
		File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VID_1.mp4");
		video.getParentFile().mkdirs();
		// 20000 zero bytes are enough as a recording; only byte identity is checked.
		Files.write(video.toPath(), new byte[20000]);
		// The recorder answers with a media store Uri for the file.
		shadowOf(screen).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(MediaStore.scanFile(screen.getContentResolver(), video)));
		arrivesWhole(video);

		ShadowActivity.IntentForResult chooser = share(screen, 3);
		File document = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		Files.write(document.toPath(), "minutes of the meeting".getBytes());
		FileChooserActivity files = Robolectric.buildActivity(FileChooserActivity.class, chooser.intent).setup().get();
		ListView list = files.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// The chooser lists file names; the click goes to the row holding notes.txt.
		int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(document.getName());
		list.performItemClick(list.getChildAt(position), position, position);
		assertTrue(files.isFinishing());
		// The chooser's result is handed back to the chat by hand.
		shadowOf(screen).receiveResult(chooser.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		arrivesWhole(document);
	}

	/** FRIEND sends the file through the switch's relay until it is sent. */
	private void sendFromFriend(File file) throws Exception {
		// The switch relays FRIEND's file INVITE to USER and returns the relay port that FRIEND's
		// sender uses.
		int relay = standIn.sendFile(FRIEND, StartApp.USER, "m=message 0 udp *\r\n" + FileTransferTest.selector(new FileInfo(file.getPath())));
		CountDownLatch sent = new CountDownLatch(1);
		FileTransferTest.send(file.getPath(), new InetSocketAddress("127.0.0.1", relay), sent);
		assertTrue(StartApp.runUntil(() -> sent.getCount() == 0, 20000));
	}

	@Test
	public void aPictureTheOtherUserSendsIsStoredAndShowsReceivedInTheChat() throws Exception {
		File picture = picture(chat.get().getCacheDir(), "beach.png");
		sendFromFriend(picture);
		// A received file is stored by its name under ItelMobileDialer/files on external storage.
		File stored = new File(Environment.getExternalStorageDirectory(), "ItelMobileDialer/files/beach.png");
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));
		assertTrue(StartApp.runUntil(() -> receivedFileStatus(chat.get(), R.id.message_multimedia_he) == 200, 10000));

		// Starting an activity that nothing resolves now throws ActivityNotFoundException, which
		// the app answers with the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app on the phone views pictures
		fileRow(chat.get(), R.id.message_multimedia_he).findViewById(R.id.message_multimedia_he).performClick();
		assertEquals(chat.get().getString(R.string.no_app_to_open_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReceivedAudioMessageTappedInTheChatPlaysThatFileASecondTapPausesItAndAThirdResumesIt() throws Exception {
		// A recording-style name, expected in the chat's audio row that is waited on below.
		File voice = new File(chat.get().getCacheDir(), "RECORDING_20261210_120000.mp3");
		Files.write(voice.toPath(), new byte[8000]);
		sendFromFriend(voice);
		assertTrue(StartApp.runUntil(() -> receivedFileStatus(chat.get(), R.id.audio_file_content_layout_he) == 200, 10000));
		File stored = new File(Environment.getExternalStorageDirectory(), "ItelMobileDialer/files/" + voice.getName());
		// Registered for the stored path: 3000 ms long, prepared with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Keeps the shadow of the player the app creates on the first tap.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);

		View row = fileRow(chat.get(), R.id.audio_file_content_layout_he);
		row.findViewById(R.id.audio_file_content_layout_he).performClick();

		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(DataSource.toDataSource(stored.getPath()), player[0].getDataSource());
		TextView label = (TextView) row.findViewById(R.id.play_pause_textview_he);
		assertEquals("Pause", label.getText().toString());

		// One second of playback before pausing, so the position later checked is at least 1000
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		fileRow(chat.get(), R.id.audio_file_content_layout_he).findViewById(R.id.audio_file_content_layout_he).performClick();
		assertTrue(player[0].getState() != ShadowMediaPlayer.State.STARTED);
		assertEquals("Play", label.getText().toString());

		fileRow(chat.get(), R.id.audio_file_content_layout_he).findViewById(R.id.audio_file_content_layout_he).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player[0].getCurrentPositionRaw() >= 1000); // resumed where it was paused
		assertEquals("Pause", label.getText().toString());
	}
}
