package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.CallLogEntry;
import com.elvalio.itelmobiledialer.stubs.StandInContacts;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
	private CallLogActivity activity;

	private static void saveCall(String number, int type, long duration, long time) {
		CallLogEntry entry = new CallLogEntry();
		entry.number = number;
		entry.type = type;
		entry.duration = duration;
		entry.time = time;
		CallLogDatabase.getInstance(RuntimeEnvironment.getApplication()).addCallLog(entry);
	}

	// lets the loaders' background work and the posted lookups finish
	public static void settle() throws InterruptedException {
		// 50 rounds of 10 ms, about half a second.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private ListView page(int index) throws InterruptedException {
		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(index);
		settle();
		return (ListView) ((Fragment) activity.fragments.get(index)).getView().findViewById(R.id.list_call_logs);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Before
	public void saveCalls() throws InterruptedException {
		// Installed before the calls are saved and the activity starts, so the name lookup finds
		// Alice.
		StandInContacts.install();
		StandInContacts.addContact(RuntimeEnvironment.getApplication(), "Alice", "+8801711000001");
		long now = System.currentTimeMillis();
		// The call at now lists first, and the one a minute earlier second.
		saveCall("8801711000001", 0, 65000, now - 60000);
		saveCall("8801811000002", 3, 42, now);
		activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		settle();
	}

	@After
	public void dropDatabase() {
		CallLogDatabase.getInstance(activity).close();
		// Clears the singleton so the next test opens a fresh database.
		ReflectionHelpers.setStaticField(CallLogDatabase.class, "instance", null);
	}

	@Test
	public void theCallsShowWithTheContactsNameAndTheirDuration() throws InterruptedException {
		ListView all = page(0);
		assertEquals(2, all.getCount());
		assertEquals("8801811000002", text(all, 0, R.id.pcl_name));
		assertEquals("Duration: 42s", text(all, 0, R.id.pcl_duration));
		assertEquals("Alice", text(all, 1, R.id.pcl_name));
		assertEquals("Duration: 01m:05s", text(all, 1, R.id.pcl_duration));
	}

	@Test
	public void selectedCallsAreDeleted() throws InterruptedException {
		ListView all = page(0);
		// Delete mode shows the checkboxes and the action buttons.
		activity.findViewById(R.id.delete_call_log).performClick();
		((CheckBox) all.getChildAt(0).findViewById(R.id.item_select)).setChecked(true);
		((View) all.getParent()).findViewById(R.id.take_action).performClick();
		settle();
		assertEquals(1, all.getCount());
		assertEquals("Alice", text(all, 0, R.id.pcl_name));

		// The second round selects everything, leaving the list empty.
		activity.findViewById(R.id.delete_call_log).performClick();
		((View) all.getParent()).findViewById(R.id.edit_option_select_all).performClick();
		((View) all.getParent()).findViewById(R.id.take_action).performClick();
		settle();
		assertEquals(0, all.getCount());
	}
}
