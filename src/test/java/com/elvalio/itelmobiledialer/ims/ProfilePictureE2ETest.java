package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ProfilePictureServer;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Profile pictures from the status screen and presence through the app's HTTP client to the stand-in picture server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class ProfilePictureE2ETest {
	// Second account, alongside StartApp.USER. It also uploads through ProfilePicManager.
	private static final String FRIEND = "8801711000002";

	// Writes a solid-colour JPEG at quality 90 to the cache dir. Distinct sizes and colours keep
	// the two pictures' bytes apart.
	private static File picture(String name, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	// False while the file is missing or unreadable or the server has no picture yet, so it works
	// as a polling condition.
	private static boolean holds(File file, byte[] picture) {
		try {
			return picture != null && file.exists() && Arrays.equals(picture, Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void aPictureTheUserPicksIsUploadedAndAContactsPictureIsDownloaded() throws Exception {
		ProfilePictureServer pictures = new ProfilePictureServer().start();
		pictures.addAccount(StartApp.USER, StartApp.PASSWORD);
		pictures.addAccount(FRIEND, "friend");
		StandInSwitch standIn = StartApp.standIn(StandInSwitch.OPERATOR_CODE, StartApp.PASSWORD);
		// The switch hands out the picture server's URL and its hashes, so the app reaches that
		// server through its own HTTP client.
		standIn.setProfilePictureUrl(pictures.url());
		standIn.setPictureHashes(pictures::hash);
		standIn.addRegisteredUser(FRIEND, "friend", "5.00");
		StandInContacts.install();
		StandInContacts.addContact(RuntimeEnvironment.getApplication(), "Friend", FRIEND);
		ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class).setup();
		ServiceController<DialerService> service = StartApp.startedService();
		// Waits up to 20 s for both the app and the switch to see the registration.
		assertTrue(StartApp.runUntil(() -> SIPProvider.registered && standIn.isRegistered(StartApp.USER), 20000));
		ActivityController<IMSFragmentActivity> screen = Robolectric.buildActivity(IMSFragmentActivity.class).setup();
		IMSFragmentActivity messaging = screen.get();

		// FRIEND's phone uploads its picture with the same code, first with a wrong password
		String friendPicture = picture("friend.jpg", 300, 150, Color.RED).getAbsolutePath();
		new ProfilePicManager(messaging).uploadProfilePic(pictures.url(), null, FRIEND, "wrong", friendPicture);
		// A wrong password gives exactly one toast and stores nothing. Toast counts are
		// cumulative, so success is the second toast.
		assertTrue(StartApp.runUntil(() -> ShadowToast.shownToastCount() == 1, 10000));
		assertEquals(messaging.getString(R.string.failed_invalid_password), ShadowToast.getTextOfLatestToast());
		assertNull(pictures.picture(FRIEND));
		new ProfilePicManager(messaging).uploadProfilePic(pictures.url(), null, FRIEND, "friend", friendPicture);
		assertTrue(StartApp.runUntil(() -> ShadowToast.shownToastCount() == 2, 10000));

		messaging.findViewById(R.id.status).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		messaging.findViewById(R.id.upload_image).performClick();
		ShadowActivity.IntentForResult choosing = shadowOf(messaging).getNextStartedActivityForResult();
		Intent chosen = new Intent().setData(Uri.fromFile(picture("own.jpg", 120, 240, Color.BLUE)));
		shadowOf(messaging).receiveResult(choosing.intent, Activity.RESULT_OK, chosen);
		// null selects the user's own picture file, and a number selects that contact's.
		File own = ProfilePicManager.getProfilePicFile(messaging, null);
		assertTrue(StartApp.runUntil(() -> holds(own, pictures.picture(StartApp.USER)), 10000));

		// Publishing and subscribing makes the app notice FRIEND's new picture and download it.
		standIn.publish(FRIEND, "available", "new picture");
		standIn.subscribe(StartApp.USER, FRIEND);
		File friends = ProfilePicManager.getProfilePicFile(messaging, FRIEND);
		assertTrue(StartApp.runUntil(() -> holds(friends, pictures.picture(FRIEND)), 10000));
		// Confirms the downloaded picture cannot be the user's own upload.
		assertFalse(Arrays.equals(pictures.picture(FRIEND), pictures.picture(StartApp.USER)));

		screen.pause().stop().destroy();
		root.pause().stop().destroy();
		service.destroy();
		standIn.stop();
		pictures.stop();
		SIPProvider.registered = false;
	}
}
