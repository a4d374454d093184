package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ITelMobileDialerGUITest {

	/**
	 * Clicks every keypad button whose label equals key, so a label used twice gets two clicks and
	 * an unknown key gets none, silently. Each keypad child must be a ViewGroup row holding only
	 * Buttons, or the casts throw.
	 */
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

	/**
	 * Depth-first search of the view tree; returns the first EditText in child order, or null when
	 * there is none.
	 */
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
	public void callingWithoutAnOperatorCodeAsksForItAndRestartsWithIt() {
		ITelMobileDialerGUI gui = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		final List<String> requests = new ArrayList<String>();
		// Registered before the call button is pressed so the restart request is not missed; it
		// records the extra keys of each request.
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
		// The saved code and the local broadcast take effect only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1234", gui.preferences.getString("op_code", ""));
		assertTrue(requests.contains("restart_sip_provider"));
	}

	@Test
	public void copyAndPasteTakeASelectionMadeBackwards() {
		ITelMobileDialerGUI gui = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		for (char digit : "12345".toCharArray()) {
			press(gui, String.valueOf(digit));
		}
		// Start 4, end 1: a backward selection of "234" out of "12345".
		gui.numberView.setSelection(4, 1);
		gui.numberView.performLongClick();
		gui.copyButton.performClick();
		ClipboardManager clipboard = (ClipboardManager) gui.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Selects "45" backwards; pasting "234" over it gives "123" + "234".
		gui.numberView.setSelection(5, 3);
		gui.numberView.performLongClick();
		gui.pasteButton.performClick();
		assertEquals("123234", gui.numberView.getText().toString());
	}
}
