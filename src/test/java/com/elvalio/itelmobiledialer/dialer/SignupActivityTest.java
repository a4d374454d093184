package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

	@Test
	public void theFormSendsItsSignupRequest() {
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		final List<String> requests = new ArrayList<String>();
		LocalBroadcastManager.getInstance(signup).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				requests.add(intent.getStringExtra("requesttype"));
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

		// With the number field empty, sign-up only shows the enter-phone-number alert.
		signup.onSignUp(null);
		assertEquals(signup.getString(R.string.enter_phone_number), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		signup.findViewById(R.id.country_code).performClick();
		Intent pick = shadowOf(signup).getNextStartedActivityForResult().intent;
		CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, pick).setup().get();
		ListView list = countries.getListView();
		// Clicks every entry ending in "+880"; the choice comes back through the result intent
		// below.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().endsWith("+880")) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(signup).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
		assertEquals("+880", ((Button) signup.findViewById(R.id.country_code)).getText().toString());

		// With "+880" picked, "1711-000001" is stored as "8801711000001": the plus and the dash
		// are dropped.
		signup.inputField.setText("1711-000001");
		signup.onSignUp(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks due within the next 4 s after the confirming click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		assertEquals("8801711000001", signup.sharedPrefs.getString("username", ""));
		assertTrue(requests.contains("signup"));
	}
}
