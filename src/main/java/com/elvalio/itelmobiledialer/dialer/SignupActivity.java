package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.util.CountryCodes;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Signup by phone number, with the password sent by SMS (dialog 1) or voice call (dialog 2). 3
 * confirms exit, 4 asks for a number, 5 reports a bad password.
 */
public class SignupActivity extends Activity {
	EditText inputField;
	boolean activating;
	boolean signedUp;
	boolean acknowledged;
	CountDownTimer timer;
	SharedPreferences sharedPrefs;
	String phoneNumber;
	private String countryCode = "";
	private Button countryButton;
	private ProgressDialog progressDialog;
	/**
	 * One instance receives both local signup broadcasts and system SMS broadcasts; onDestroy
	 * unregisters it from both.
	 */
	private final BroadcastReceiver smsReceiver = new SignupSmsReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		sharedPrefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		inputField = (EditText) findViewById(R.id.phone_number);
		countryButton = (Button) findViewById(R.id.country_code);
		countryButton.setOnClickListener(new OpenCountrySelectionListener(this));
		int index = CountryCodes.indexOfIso(((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso());
		// With no match for the SIM country, countryCode stays empty and the button keeps its
		// layout text.
		if (index != -1) {
			setCountryCode(CountryCodes.dialingCodes[index]);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
		// SMS_RECEIVED is delivered only with the RECEIVE_SMS permission.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	private void setCountryCode(String code) {
		countryCode = code;
		countryButton.setText("+" + code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the country picker, which returns the code under "CountryCode".
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setCountryCode(data.getStringExtra("CountryCode"));
		}
	}

	// Takes the number typed after the country code; an empty one is refused with dialog 4.
	private boolean readNumber() {
		// Only digits are kept. The code is prefixed without "+": code "1" and "(555) 0100" give
		// "15550100".
		String number = inputField.getText().toString().replaceAll("\\D", "");
		if (number.length() == 0) {
			showDialog(4);
			return false;
		}
		phoneNumber = countryCode + number;
		return true;
	}

	public void onSignUp(View v) {
		if (readNumber()) {
			// Removed first because the message embeds phoneNumber; a reused dialog would show the
			// old number.
			removeDialog(1);
			showDialog(1);
		}
	}

	public void onVoice(View v) {
		if (readNumber()) {
			// The number is saved as username and phone before confirmation, and it stays saved
			// even if dialog 2 is cancelled.
			sharedPrefs.edit().putString("username", phoneNumber).putString("phone", phoneNumber).commit();
			removeDialog(2);
			showDialog(2);
		}
	}

	final void resetForm() {
		inputField.setText("");
	}

	private void showProgress(String message) {
		// At most one progress dialog is shown; the previous one is closed first.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Indeterminate, and it stays until resetSignupState dismisses it.
		progressDialog = ProgressDialog.show(this, "", message, true);
	}

	static void showSignupProgress(SignupActivity activity) {
		activity.showProgress(activity.getString(R.string.sending_signup_request));
	}

	static void showActivateProgress(SignupActivity activity) {
		activity.showProgress(activity.getString(R.string.singup_in_progress));
	}

	static void showInvalidPassword(SignupActivity activity) {
		activity.showDialog(5);
	}

	static void resetSignupState(SignupActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		if (activity.timer != null) {
			// The timer is cancelled but kept, so a later cancel on it does nothing.
			activity.timer.cancel();
		}
		activity.acknowledged = false;
		activity.activating = false;
	}

	static void clearSignupData(SignupActivity activity) {
		activity.sharedPrefs.edit().remove("TEMP_PIN").commit();
	}

	static void onSmsAck(SignupActivity activity) {
		activity.acknowledged = true;
	}

	static void resendSignupRequest(SignupActivity activity) {
		// Runs on the calling thread, not posted.
		new SignupSubmitRunnable(activity).run();
	}

	static void exitApplication(SignupActivity activity) {
		// Also tells the splash screen to exit.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("splash_intent").putExtra("exit", ""));
		activity.finish();
	}

	static void sendRequest(SignupActivity activity, String key, String value) {
		// The extra's key selects the request; this uses the same action as the dialer's SIP
		// restart.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks to confirm exit instead of leaving; true consumes the key.
			showDialog(3);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.icon);
		switch (id) {
		case 1:
			return builder.setTitle(R.string.continue_button)
					.setMessage(getString(R.string.signup_message_send_pass_by_sms, phoneNumber, getString(R.string.app_name)))
					.setPositiveButton(R.string.ok_button, new SignupPostClickListener(this)).setNegativeButton(R.string.cancel, new ClearFieldClickListener(this)).create();
		case 2:
			return builder.setTitle(R.string.continue_button)
					.setMessage(getString(R.string.signup_message_send_pass_by_ivr, phoneNumber, getString(R.string.app_name)))
					.setPositiveButton(R.string.ok_button, new SignupVoiceCallClickListener(this)).setNegativeButton(R.string.cancel, null).create();
		case 3:
			return builder.setTitle(R.string.exit_title).setMessage(R.string.exit_confirmation)
					.setPositiveButton(R.string.yes_button, new SignupDialogClickListener(this)).setNegativeButton(R.string.no_button, null).create();
		case 4:
			return builder.setMessage(R.string.enter_phone_number).setPositiveButton(R.string.ok_button, new ClearAndDismissNumberPromptListener(this)).create();
		case 5:
			return builder.setTitle(R.string.signup_failed).setMessage(R.string.invalid_password)
					.setPositiveButton(R.string.retry, new SignupRetryClickListener(this)).setNegativeButton(R.string.cancel, new ClearAndDismissSignupFailedListener(this)).create();
		}
		return null;
	}
}
