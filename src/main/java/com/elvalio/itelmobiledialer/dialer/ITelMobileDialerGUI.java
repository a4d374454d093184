package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.DialerServiceConnector;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.util.ContactNumberParser;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.List;

/**
 * The dial pad. The static fields keep the last status, info and balance text for the next
 * instance.
 */
public class ITelMobileDialerGUI extends Activity implements View.OnClickListener, View.OnLongClickListener {
	public static boolean firstLaunch;
	public static String statusMessage = "";
	public static String infoText = "";
	public static String balance = "";
	public static String lastGroupName;
	public static boolean hasBundledProfile = false;

	View callButton;
	DynamicTextView operatorView, statusView, websiteView;
	NumberView numberView;
	TextView rateView, durationView;
	PopupWindow tooltipWindow;
	Button copyButton, pasteButton, selectAllButton;
	String operatorName;
	boolean websiteTickerStopped;
	/**
	 * Created with the activity on the UI thread, so the posted updaters run there even when the
	 * update methods are called from other threads.
	 */
	Handler handler = new Handler();
	Runnable websiteTicker;
	String opCode;
	SharedPreferences preferences;
	List<String> numberList;
	private final CallButtonEnabler callButtonEnabler = new CallButtonEnabler(this);
	private final OperatorTextUpdater operatorTextUpdater = new OperatorTextUpdater(this);
	private final StatusTextUpdater statusTextUpdater = new StatusTextUpdater(this);
	private final BroadcastReceiver messageReceiver = new MessageReceiver(this);
	private DialerServiceConnector serviceClient;
	private boolean restartOnResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		serviceClient = new DialerServiceConnector(this).bind();
		new LayoutInitializer(this).run();
		// Registered here and unregistered in onDestroy, so the pair always matches.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (restartOnResume) {
			// Set by onWifiSettingsOpened. It is cleared first so the restart happens only once
			// after returning from the Wi-Fi settings.
			restartOnResume = false;
			restartSipProvider();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		websiteTickerStopped = true;
		serviceClient.unbind();
		super.onDestroy();
	}

	final void initializeDialer() {
		updateOperatorName(SIPProvider.getStunInfo().operatorName.toString());
		handler.post(statusTextUpdater);
		updateOperatorWebsite();
		updateBalance(balance);
	}

	static void bottomBar(ITelMobileDialerGUI gui) {
		gui.callButton.setOnClickListener(gui);
		gui.findViewById(R.id.delete).setOnClickListener(gui);
		gui.findViewById(R.id.add_contact).setOnClickListener(gui);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:
			onCallPressed();
			break;
		case R.id.delete:
			// Without a selection, delete removes the one character before the cursor, e.g. cursor
			// 5 deletes 4 to 5. At 0 the range is empty. A selection is removed whole.
			int start = numberView.getSelectionStart();
			int end = numberView.getSelectionEnd();
			if (start == end && start > 0) {
				start--;
			}
			// The selection may run backwards, hence min and max.
			numberView.getText().delete(Math.min(start, end), Math.max(start, end));
			break;
		case R.id.add_contact:
			// In video mode this button places a call with what 15 instead of picking a contact,
			// and only when a number is dialled.
			if (SIPProvider.getStunInfo().VIDEO) {
				if (getDialedNumber().length() == 0) {
					return;
				}
				makeCall(getDialedNumber(), 15);
			} else {
				ContactNumberParser.getInstance().pickContact(this, R.id.add_contact);
			}
			break;
		default:
			// Any other view that sends clicks here must be a Button: its label replaces the
			// selection or is inserted at the cursor.
			int from = numberView.getSelectionStart();
			int to = numberView.getSelectionEnd();
			numberView.getText().replace(Math.min(from, to), Math.max(from, to), ((Button) v).getText());
		}
	}

	/**
	 * Checks run in order, and the first that fails shows its dialog: network 12, operator code
	 * 100, credentials 11, registration 13. With both VOIP and CALLTHROUGH the user picks the
	 * route (14). Otherwise the call goes out as what 1.
	 */
	private void onCallPressed() {
		if (getDialedNumber().length() == 0) {
			return;
		}
		StunInfo stunInfo = SIPProvider.getStunInfo();
		if (!DeviceUtils.isNetworkConnected(this) && !stunInfo.CALLTHROUGH) {
			showDialog(12);
		} else if (preferences.getString("op_code", "").length() == 0) {
			showDialog(100);
		} else if (!stunInfo.AUTO_PROVISION && preferences.getString("username", "").length() == 0) {
			showDialog(11);
		} else if (!SIPProvider.registered && !stunInfo.CALLTHROUGH) {
			showDialog(13);
		} else if (stunInfo.VOIP && stunInfo.CALLTHROUGH) {
			showDialog(14);
		} else {
			makeCall(getDialedNumber(), 1);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		numberView.setText("");
		// Returning true consumes the long press, so no click follows and the number is only
		// cleared.
		return true;
	}

	final String getDialedNumber() {
		return numberView.getText().toString();
	}

	final void makeCall(String number, int what) {
		sendToService(serviceClient, number, what);
	}

	/**
	 * The service is fetched when each message is sent, so the connection must be up by then. what
	 * codes used here are 1 for calls, 3 for rate lookups, and 15 from the add-contact button in
	 * video mode.
	 */
	static void sendToService(DialerServiceConnector client, String data, int what) {
		DialerService service = client.getConnectedService();
		Message msg = service.obtainMessage();
		msg.what = what;
		msg.obj = data;
		service.sendMessage(msg);
	}

	final void updateNumber(String number) {
		numberView.setText(number);
		// Moves the cursor to the end so that further keys append.
		numberView.setSelection(number.length());
	}

	final void updateBalance(String balance) {
		((TextView) findViewById(R.id.balance)).setText(getString(R.string.balance_colon) + balance);
	}

	final void updateInfo(String info) {
		infoText = info;
		// A parent exists only when this screen is hosted as a tab in RootActivity; standalone,
		// the text is only kept in infoText.
		if (getParent() != null) {
			((RootActivity) getParent()).postStatusText(info);
		}
	}

	final void updateOperatorName(String name) {
		operatorName = name;
		handler.post(operatorTextUpdater);
	}

	final void updateOperatorWebsite() {
		// The old ticker is removed first so only one runs at a time.
		handler.removeCallbacks(websiteTicker);
		websiteTicker = new OperatorWebsiteTicker(this);
		handler.post(websiteTicker);
	}

	final void updateDisplayStatus(String status) {
		statusMessage = status;
		handler.post(statusTextUpdater);
	}

	final void updateRegistrationImage(boolean registered) {
		if (getParent() != null) {
			((RootActivity) getParent()).setRegistrationStatus(registered);
		}
	}

	final void enableCallButton(boolean enabled) {
		// One shared runnable holds the state, so two calls before it runs both apply the last
		// value.
		callButtonEnabler.enabled = enabled;
		handler.post(callButtonEnabler);
	}

	// The rate server answers "<rate>,<duration>".
	final void updateRateDuration(String rateDuration) {
		// Only the first comma splits: "0.05,12:30" gives rate "0.05" and duration "12:30". Text
		// without a comma is all rate, with an empty duration.
		int comma = rateDuration.indexOf(',');
		if (comma < 0) {
			handler.post(new RateDurationUpdater(this, rateDuration, ""));
		} else {
			handler.post(new RateDurationUpdater(this, rateDuration.substring(0, comma), rateDuration.substring(comma + 1)));
		}
	}

	static void lookupRate(ITelMobileDialerGUI gui, String number) {
		// Without RATE or registration the lookup is silently skipped.
		if (SIPProvider.getStunInfo().RATE && SIPProvider.registered) {
			sendToService(gui.serviceClient, number, 3);
		}
	}

	static void startCall(ITelMobileDialerGUI gui, String number) {
		gui.updateNumber(number);
		gui.makeCall(number, 1);
	}

	static void onWifiSettingsOpened(ITelMobileDialerGUI gui) {
		gui.restartOnResume = true;
	}

	private void restartSipProvider() {
		// The extra's value is empty; only the key's presence matters.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("restart_sip_provider", ""));
	}

	final void onOpCodeChanged() {
		restartSipProvider();
	}

	final void onOpCodeCancelled() {
		// Removing the dialog rather than dismissing it makes the next showDialog(100) build a
		// fresh input box.
		removeDialog(100);
	}

	final void onDialogButtonClick() {
		restartSipProvider();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			restartSipProvider();
		} else if (requestCode == R.id.add_contact) {
			List<String> numbers = ContactNumberParser.getInstance().getNumbersFromUri(this, data.getData());
			// Item 0 is the contact title and the numbers follow, so fewer than 2 items means no
			// number. Exactly one number is filled in as digits only; more are offered as a
			// choice.
			if (numbers.size() < 2) {
				Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
			} else if (numbers.size() == 2) {
				updateNumber(numbers.get(1).replaceAll("\\D", ""));
			} else {
				// Kept so the choice listener can look up the tapped row; it is a view into
				// numbers starting at 1.
				numberList = numbers.subList(1, numbers.size());
				new AlertDialog.Builder(this).setTitle(numbers.get(0)).setIcon(R.drawable.icon)
						.setItems(numberList.toArray(new String[0]), new SimSelectDialogClickListener(this)).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are 11 credentials, 12 network, 13 not registered, 14 route choice and 100
		// operator code; any other id gives no dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.icon);
		switch (id) {
		case 11:
			return builder.setTitle(R.string.empty_credential_title).setMessage(R.string.empty_credential_alert)
					.setPositiveButton(R.string.yes_button, new OptionsDialogClickListener(this)).setNegativeButton(R.string.no_button, null).create();
		case 12:
			return builder.setTitle(R.string.network_dialog_title).setMessage(R.string.network_dialog_content)
					.setPositiveButton(R.string.network_dialog_connect, new WifiSettingsClickListener(this))
					.setNegativeButton(R.string.network_dialog_work_offlie, new GuiCancelClickListener(this))
					.setOnCancelListener(new GuiFinishOnCancelListener(this)).create();
		case 13:
			return builder.setMessage(R.string.dialer_not_registered).setPositiveButton(R.string.ok_button, new GuiOkClickListener(this)).create();
		case 14:
			return builder.setTitle(R.string.call_via).setPositiveButton(R.string.voip, new DurationDialogClickListener(this))
					.setNegativeButton(R.string.call_through, new RateDialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
		case 100:
			EditText input = new EditText(this);
			// Numeric input, so the operator code keyboard shows digits.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setHint(R.string.operator_code_hint);
			AlertDialog dialog = builder.setTitle(R.string.opcode_title).setMessage(R.string.opcode_message)
					.setPositiveButton(android.R.string.ok, new OpCodeDialogClickListener(this, input))
					.setOnCancelListener(new OpCodeCancelListener(this)).create();
			// Pads the input box by 10 pixels on each side.
			dialog.setView(input, 10, 10, 10, 10);
			return dialog;
		}
		return null;
	}
}
