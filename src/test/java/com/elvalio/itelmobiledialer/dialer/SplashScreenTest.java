package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void asksForTheOperatorCodeThenOpensTheTabsWhenTheOperatorIsKnown() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(splash);

		// An intent carrying get_operator makes the splash ask for the operator code; the dialog
		// shows once the main looper runs.
		broadcasts.sendBroadcast(new Intent("splash_intent").putExtra("get_operator", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(splash.getString(R.string.operator_code), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// A known operator name moves on to RootActivity and finishes the splash.
		broadcasts.sendBroadcast(new Intent("splash_intent").putExtra("operator_name", "Operator"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RootActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
