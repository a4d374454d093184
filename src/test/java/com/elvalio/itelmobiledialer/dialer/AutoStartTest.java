package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent boot(int autostart) {
		// The preference holds a radio button id: auto_start_yes or auto_start_no.
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putInt("autostart", autostart).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling runs the boot receiver before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes what it returns, so each boot sees only its own start.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bootStartsTheAppOnlyWhenAutoStartIsOn() {
		assertNull(boot(R.id.auto_start_no));
		Intent started = boot(R.id.auto_start_yes);
		assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
	}
}
