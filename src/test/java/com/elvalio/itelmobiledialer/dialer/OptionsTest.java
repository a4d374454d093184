package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Test
	public void savedCredentialsAndAutoStartAreReadAsTheAppReadsThem() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		((EditText) options.findViewById(R.id.username)).setText("8801711000001");
		((EditText) options.findViewById(R.id.password)).setText("secret");
		((RadioButton) options.findViewById(R.id.auto_start_yes)).setChecked(true);
		options.onSave(null);

		// The same preferences file and mode the app reads the credentials from.
		SharedPreferences prefs = options.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		assertEquals("8801711000001", prefs.getString("username", ""));
		assertEquals("secret", prefs.getString("password", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		assertTrue(options.isFinishing());

		// With auto-start saved as yes, a boot-completed broadcast to AutoStart starts
		// RootActivity from the application context, so the intent is read from the application's
		// shadow.
		Context context = RuntimeEnvironment.getApplication();
		new AutoStart().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());
	}
}
