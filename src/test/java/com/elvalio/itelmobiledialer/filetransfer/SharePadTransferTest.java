package com.elvalio.itelmobiledialer.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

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
		standIn.addRegisteredUser(FRIEND, "friend", "5.00");
		StandInContacts.install();
		service = Robolectric.buildService(DialerService.class).create();
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered && standIn.isRegistered(StartApp.USER), 20000));
		chat = Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("number", FRIEND)).setup();
	}

	@After
	public void stop() {
		chat.pause().stop().destroy();
		service.destroy();
		standIn.stop();
		SIPProvider.registered = false;
	}

	private static File picture(File dir, String name) throws Exception {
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
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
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
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	/** The delivery status of the chat's received file row; 0 while there is none. */
	private static int receivedFileStatus(SendMessageActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.message_list);
		View row = fileRow(chat, R.id.message_multimedia_he);
		if (row == null) {
			return 0;
		}
		Cursor shown = (Cursor) list.getItemAtPosition(list.getFirstVisiblePosition() + list.indexOfChild(row));
		return shown.getInt(shown.getColumnIndex("deliverystatus"));
	}

	/** The file INVITE the switch relayed to FRIEND, or null. */
	private String invite() {
		return standIn.received().stream().filter(entry -> entry.startsWith(FRIEND + " <- INVITE ")).findFirst().orElse(null);
	}

	@Test
	public void aPictureFromTheSharePadArrivesWholeAtTheOtherUserAndShowsSent() throws Exception {
		SendMessageActivity screen = chat.get();

		screen.findViewById(R.id.button_filetransfer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView pad = (GridView) screen.findViewById(R.id.multimedia_share_grid_view);
		pad.measure(0, 0);
		pad.layout(0, 0, 480, 200);
		pad.getChildAt(2).findViewById(R.id.sharing_icon).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = picture(screen.getCacheDir(), "holiday.png");
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		assertTrue(StartApp.runUntil(() -> invite() != null, 10000));
		String invite = invite();
		Matcher port = Pattern.compile(StandInSwitch.MEDIA_TRANSFER_PORT + "(\\d+)").matcher(invite);
		assertTrue(port.find());
		CountDownLatch received = new CountDownLatch(1);
		FileReceiver friend = FileTransferTest.receive(new FileInfo(new ByteArray(invite)),
				new InetSocketAddress("127.0.0.1", Integer.parseInt(port.group(1))), received);
		assertTrue(received.await(20, TimeUnit.SECONDS));
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(friend.getFilePath()).toPath()));
		assertTrue(StartApp.runUntil(() -> sentFileIcon(screen) == R.drawable.ims_sending_success, 10000));
	}

	@Test
	public void aPictureTheOtherUserSendsIsStoredAndShowsReceivedInTheChat() throws Exception {
		File picture = picture(chat.get().getCacheDir(), "beach.png");
		int relay = standIn.sendFile(FRIEND, StartApp.USER, "m=message 0 udp *\r\n" + FileTransferTest.selector(new FileInfo(picture.getPath())));
		CountDownLatch sent = new CountDownLatch(1);
		FileTransferTest.send(picture.getPath(), new InetSocketAddress("127.0.0.1", relay), sent);
		assertTrue(StartApp.runUntil(() -> sent.getCount() == 0, 20000));
		File stored = new File(Environment.getExternalStorageDirectory(), "ItelMobileDialer/files/beach.png");
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));
		assertTrue(StartApp.runUntil(() -> receivedFileStatus(chat.get()) == 200, 10000));
	}
}
