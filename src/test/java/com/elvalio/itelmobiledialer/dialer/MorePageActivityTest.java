package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLogReportActivity;

@RunWith(RobolectricTestRunner.class)
public class MorePageActivityTest {

	@Test
	public void eachEntryOpensItsScreen() {
		MorePageActivity more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
		ListView list = more.getListView();
		// The order must match the list positions: entry i opens screens[i].
		Class<?>[] screens = { TopUpLogReportActivity.class, MoneyTransferActivity.class, RateActivity.class, AboutActivity.class,
				RetailSettingsActivity.class, SettingsChangeActivity.class, Options.class };
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen its own click started.
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
