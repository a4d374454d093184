package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ITelMobileDialerGUITest {

	@After
	public void unregister() {
		SIPProvider.registered = false;
	}

	private static void press(ITelMobileDialerGUI gui, String key) {
		ViewGroup keypad = (ViewGroup) gui.findViewById(R.id.keypad);
		for (int row = 0; row < keypad.getChildCount(); row++) {
			ViewGroup keys = (ViewGroup) keypad.getChildAt(row);
			for (int i = 0; i < keys.getChildCount(); i++) {
				View button = keys.getChildAt(i);
				if (((Button) button).getText().toString().equals(key)) {
					button.performClick();
				}
			}
		}
	}

	@Test
	public void typedDigitsShowAndAskTheServiceForTheirRate() throws InterruptedException {
		DialerService service = Robolectric.buildService(DialerService.class).create().get();
		Handler serviceHandler = service.obtainMessage().getTarget();
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch busy = new CountDownLatch(1);
		serviceHandler.post(new Runnable() {
			@Override
			public void run() {
				started.countDown();
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			}
		});
		started.await();
		SIPProvider.getStunInfo().RATE = true;
		SIPProvider.registered = true;
		ITelMobileDialerGUI gui = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		press(gui, "8");
		press(gui, "8");
		press(gui, "0");
		assertEquals("880", gui.numberView.getText().toString());
		boolean asked = serviceHandler.hasEqualMessages(3, "8") && serviceHandler.hasEqualMessages(3, "880");
		busy.countDown();
		assertTrue(asked);

		gui.findViewById(R.id.delete).performLongClick();
		assertEquals("", gui.numberView.getText().toString());
		assertEquals("", gui.rateView.getText().toString());
	}
}
