package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elvalio.itelmobiledialer.dialer.MorePageActivity;
import com.elvalio.itelmobiledialer.dialer.Options;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInSwitch standIn;
	private ServiceController<DialerService> service;

	@Before
	public void registerWithTheStandIn() throws Exception {
		standIn = new StandInSwitch().start();
		standIn.addAccount("8801711000001", "secret", "10.00");
		// These preferences look like an earlier login; the stored push id is the one the
		// push-registration test expects to keep.
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", StandInSwitch.OPERATOR_CODE)
				.putString("username", "8801711000001").putString("password", "secret")
				.putString("gcm_registration_id", "APA91-earlier").commit();
		FileOutputStream out = app.openFileOutput("FB_PROV_IP.txt", Context.MODE_PRIVATE);
		out.write(("127.0.0.2:" + standIn.provisioningPort() + "\n").getBytes());
		out.close();
		// registered is static, so it is cleared to make the loop below wait for this test's own
		// registration.
		SIPProvider.registered = false;
		service = Robolectric.buildService(DialerService.class).create();
		// Waits up to 200 × 50 ms, 10 s, for registration.
		for (int i = 0; i < 200 && !SIPProvider.registered; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@After
	public void stop() {
		service.destroy();
		standIn.stop();
	}

	private int send(String to, String text) throws Exception {
		NewSMSActivity activity = Robolectric.buildActivity(NewSMSActivity.class, new Intent().putExtra("to1", to)).setup().get();
		assertEquals(to, ((EditText) activity.findViewById(R.id.sms_to)).getText().toString());
		((EditText) activity.findViewById(R.id.sms_text)).setText(text);
		activity.findViewById(R.id.sms_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The server must have received exactly this sender, recipient and text.
		assertNotNull(standIn.awaitReceived("SMS from=8801711000001 to=" + to + " text=" + text, 5000));
		// The row's status is written after the server's reply, so it is polled for up to 100 × 50
		// ms, 5 s.
		for (int i = 0; i < 100; i++) {
			Cursor cursor = CallLogDatabase.getInstance(app).getReadableDatabase()
					.rawQuery("SELECT status FROM sms WHERE number = ? AND content = ?", new String[] { to, text });
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(0);
				cursor.close();
				return status;
			}
			cursor.close();
			Thread.sleep(50);
		}
		throw new AssertionError("no SMS stored");
	}

	@Test
	public void smsIsStoredAsSentOrFailedByTheServersReply() throws Exception {
		// Status 0 is stored for the number the server accepts and 1 for the one it refuses.
		assertEquals(0, send("447700900123", "See you at 8"));
		assertEquals(1, send("5550100", "Hello"));
		// The failure toast is posted after the reply arrives, so time passes and the main looper
		// is idled before it is read.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SMS Could not be sent to 5550100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedPushRegistrationKeepsTheEarlierId() throws Exception {
		// the stand-in for Google Play services refuses the registration the service's start asks for
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("APA91-earlier", app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("gcm_registration_id", ""));
	}

	@Test
	public void gsmCallPlacedWithTheDialerIntegratedGoesOverVoip() throws Exception {
		// the choice made in Options, opened from the More page
		MorePageActivity more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
		// Position 6 of the More page opens Options.
		more.getListView().performItemClick(null, 6, 6);
		Options options = Robolectric.buildActivity(Options.class, shadowOf(more).getNextStartedActivity()).setup().get();
		((RadioButton) options.findViewById(R.id.integrate_native_yes)).setChecked(true);
		options.onSave(null);
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "447700900123");
		final String[] gsmNumber = { "" };
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				gsmNumber[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, "447700900123", null);
		shadowOf(Looper.getMainLooper()).idle();
		// Null result data cancels the GSM call, so the number goes to the switch as a SIP INVITE
		// instead.
		assertNull(gsmNumber[0]);
		assertNotNull(standIn.awaitReceived("INVITE sip:447700900123", 5000));
	}
}
