package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

@RunWith(RobolectricTestRunner.class)
public class RetailSettingsActivityTest {

	@Test
	public void switchAddressIsCheckedBeforeItIsKept() {
		RetailSettingsActivity activity = Robolectric.buildActivity(RetailSettingsActivity.class).setup().get();
		EditTextPreference switchIp = (EditTextPreference) activity.findPreference("switch_ip");

		// A three-part address and one with a part above 255 are both refused, each leaving a
		// toast.
		assertFalse(activity.onPreferenceChange(switchIp, "10.0.0"));
		assertEquals(activity.getString(R.string.invalid_ip_address), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.onPreferenceChange(switchIp, "10.0.0.300"));
		assertEquals(activity.getString(R.string.invaid_ip_address), ShadowToast.getTextOfLatestToast());

		// An accepted address returns true and becomes the preference summary.
		assertTrue(activity.onPreferenceChange(switchIp, "127.0.0.1"));
		assertEquals("127.0.0.1", switchIp.getSummary().toString());
	}

	@Test
	public void okKeepsTheSwitchAddressOnlyWithAPort() {
		RetailSettingsActivity activity = Robolectric.buildActivity(RetailSettingsActivity.class).setup().get();
		((EditTextPreference) activity.findPreference("switch_ip")).setText("127.0.0.1");
		((ViewGroup) activity.getListView().getParent()).getChildAt(1).performClick();
		assertEquals(activity.getString(R.string.enter_valid_port), ShadowToast.getTextOfLatestToast());
		// With no port set, OK only shows the toast and the screen stays open.
		assertFalse(activity.isFinishing());
	}
}
