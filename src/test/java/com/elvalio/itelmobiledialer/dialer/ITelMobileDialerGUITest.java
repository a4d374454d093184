package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ITelMobileDialerGUITest {

	@After
	public void unregister() {
		SIPProvider.registered = false;
		SIPProvider.getStunInfo().RATE = false;
	}

	static void press(ITelMobileDialerGUI gui, String key) {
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

	static EditText editTextIn(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void typedDigitsShowAndAskTheServiceForTheirRate() throws InterruptedException {
		ServiceController<DialerService> controller = Robolectric.buildService(DialerService.class).create();
		DialerService service = controller.get();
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

		LocalBroadcastManager.getInstance(gui).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("rate_duration", "0.02,120"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gui.getString(R.string.rate) + "0.02", gui.rateView.getText().toString());
		assertEquals(gui.getString(R.string.duration) + "120", gui.durationView.getText().toString());

		gui.findViewById(R.id.delete).performLongClick();
		assertEquals("", gui.numberView.getText().toString());
		assertEquals("", gui.rateView.getText().toString());
		controller.destroy();
	}

	@Test
	public void callingWithoutAnOperatorCodeAsksForItAndRestartsWithIt() {
		ITelMobileDialerGUI gui = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		final List<String> requests = new ArrayList<String>();
		LocalBroadcastManager.getInstance(gui).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				requests.addAll(intent.getExtras().keySet());
			}
		}, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

		press(gui, "5");
		gui.findViewById(R.id.call).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gui.getString(R.string.opcode_message), shadowOf(dialog).getMessage().toString());
		editTextIn(dialog.getWindow().getDecorView()).setText("1234");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1234", gui.preferences.getString("op_code", ""));
		assertTrue(requests.contains("restart_sip_provider"));
	}
}
