/*
 * Settings screen for the switch IP and port, username, password, caller ID, IVR extension and
 * auto-start flag, built from an XML preference resource. onCreate gives each text preference a
 * summary and registers this activity as the change listener. onPreferenceChange rejects malformed
 * IP entries and keeps each summary in step with edits. onOk reads the current preference values,
 * checks the IP against a regex and the port for "" or "0", and only when both pass copies them
 * into the "MobileDialer" preferences file and finishes with RESULT_OK; onCancel finishes with
 * RESULT_CANCELED and copies nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RetailSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Public with a single View parameter, the signature the platform needs for an onClick handler
	 * named in a layout.
	 */
	public void onCancel(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be loaded before the findPreference calls below, which all depend
		// on them.
		addPreferencesFromResource(R.xml.settings_preferences);
		setContentView(R.layout.options_layout);

		// Each summary below is chosen by testing the preference's own text, but when shown it
		// displays the value stored in this "MobileDialer" file.
		prefs = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);

		EditTextPreference switchIp, username, callerId, switchPort, ivr;
		String SWITCH_IP, USER_NAME, SWITCH_PORT;
		String IVR;
		switchIp = (EditTextPreference) findPreference("switch_ip");
		SWITCH_IP = prefs.getString("switch_ip", "0.0.0.0");
		
		EditText editText = switchIp.getEditText();
		// Key input in the IP field goes through the single IpAddressKeyListener instance.
		editText.setKeyListener(IpAddressKeyListener.getInstance());
		
		if (switchIp != null)
			if (switchIp.getText() == null || switchIp.getText().equals("0.0.0.0") || switchIp.getText().equals("")) {
				switchIp.setSummary("No IP Specified.");
			} else {
				switchIp.setSummary(SWITCH_IP);
			}
		switchIp.setOnPreferenceChangeListener(this);

		// Default is "0"; the summary check only tests for empty text, while onOk rejects "0" as a
		// port.
		SWITCH_PORT = prefs.getString("switch_port", "0");
		switchPort = (EditTextPreference) findPreference("switch_port");
		if (switchPort != null)
			if (switchPort.getText() == null || switchPort.getText().equals("")) {
				switchPort.setSummary("No Port Specified.");
			} else {
				switchPort.setSummary(SWITCH_PORT);
			}
		switchPort.setOnPreferenceChangeListener(this);

		/* Username */
		USER_NAME = prefs.getString("username", "");
		// The preference key "user_name" differs from the stored key "username"; likewise
		// "caller_id" pairs with "phone" and "ivr_extension" with "ivr", the same pairs onOk
		// writes.
		username = (EditTextPreference) findPreference("user_name");
		if (username != null)
			if (username.getText() == null || username.getText().equals("")) {
				username.setSummary("No Username Specified.");
			} else {
				username.setSummary(USER_NAME);
			}
		username.setOnPreferenceChangeListener(this);

		/* Caller ID */
		String CALLER_ID = prefs.getString("phone", "");
		callerId = (EditTextPreference) findPreference("caller_id");
		if (callerId != null)
			if (callerId.getText() == null || callerId.getText().equals("")) {
				callerId.setSummary("No Caller ID Specified.");
			} else {
				callerId.setSummary(CALLER_ID);
			}
		callerId.setOnPreferenceChangeListener(this);

		IVR = prefs.getString("ivr", "");

		ivr = (EditTextPreference) findPreference("ivr_extension");
		if (ivr != null)
			if (ivr.getText() == null || ivr.getText().equals("")) {
				ivr.setSummary("No IVR Extension Specified.");
			} else {
				ivr.setSummary(IVR);
			}
		ivr.setOnPreferenceChangeListener(this);

		((CheckBoxPreference) findPreference("auto_start_state")).setOnPreferenceChangeListener(this);

		PreferenceScreen ps = getPreferenceScreen();
		// The listener is also set on the screen itself, in addition to each field.
		ps.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the framework store newValue; returning false throws the edit away
		// and keeps the old value.
		if (preference.getKey().equals("switch_ip")) {
			if (!newValue.toString().equals("") && !newValue.toString().equals("0.0.0.0")) {
				newValue.toString();
				String[] digit = newValue.toString().split("\\.");
				if (digit.length != 4) {

					Toast.makeText(this, R.string.invalid_ip_address, Toast.LENGTH_LONG).show();
					return false;

				} else {
					for (int i = 0; i < digit.length; i++) {
						boolean digitInvalid = false;
						try {
							digitInvalid = (Integer.parseInt(digit[i]) > 255 || Integer.parseInt(digit[i]) < 0);
						} catch (Exception e) {
							digitInvalid = true;
						}
						if (digitInvalid) {
							Toast.makeText(this, R.string.invaid_ip_address, Toast.LENGTH_LONG).show();
							return false;
						}
					}
				}

				preference.setSummary(newValue.toString());
			} else {
				preference.setSummary("No IP Specified.");
			}
		} else if (preference.getKey().equals("switch_port")) {
			if (newValue.toString().equals("")) {
				preference.setSummary("No Port Specified.");
			} else {
				preference.setSummary(newValue.toString());
			}
		} else if (preference.getKey().equals("user_name")) {
			if (newValue.toString().equals("")) {
				preference.setSummary("No Username Specified.");
			} else {
				preference.setSummary(newValue.toString());
			}
		} else if (preference.getKey().equals("caller_id")) {
			if (newValue.toString().equals("")) {
				preference.setSummary("No Caller ID Specified.");
			} else {
				preference.setSummary(newValue.toString());
			}
		} else if (preference.getKey().equals("ivr_extension")) {
			if (newValue.toString().equals("")) {
				preference.setSummary("No IVR Extension Specified.");
			} else {
				preference.setSummary(newValue.toString());
			}
		}
		// Keys not listed above, such as the auto-start checkbox, are accepted with no summary
		// change.
		return true;
	}

	/**
	 * Nothing is written to "MobileDialer" unless both checks below pass; on failure a toast
	 * explains why and the screen stays open.
	 */
	public void onOk(View v) {
		EditTextPreference switchIp, username, callerId, switchPort;
		String SWITCH_IP, USER_NAME, PASSWORD, CALLER_ID, SWITCH_PORT;
		String IVR;
		// Check the IP before okay
		/* IP */
		switchIp = (EditTextPreference) findPreference("switch_ip");
		SWITCH_IP = switchIp.getText();
		/* Port */
		switchPort = (EditTextPreference) findPreference("switch_port");
		SWITCH_PORT = switchPort.getText();
		/* Username */
		username = (EditTextPreference) findPreference("user_name");
		USER_NAME = username.getText();
		/* Password */
		EditTextPreference password = (EditTextPreference) findPreference("password");
		PASSWORD = password.getText();
		/* Caller ID */
		callerId = (EditTextPreference) findPreference("caller_id");
		CALLER_ID = callerId.getText();
		IVR = ((EditTextPreference) findPreference("ivr_extension")).getText();
		
		CheckBoxPreference autoStartState = (CheckBoxPreference) findPreference("auto_start_state");
		boolean autostart = autoStartState.isChecked();
		
		Pattern pattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
		Matcher matcher = pattern.matcher(SWITCH_IP);
		
		boolean validationflag = true;
	
		if(!matcher.matches()){
			validationflag = false;
			Toast.makeText(this, R.string.enter_valid_ip, Toast.LENGTH_LONG).show();
		}
		else if(SWITCH_PORT.equals("") || SWITCH_PORT.equalsIgnoreCase("0")){
			validationflag = false;
			Toast.makeText(this, R.string.enter_valid_port, Toast.LENGTH_LONG).show();
		}
		
		if(validationflag){
			// autostart is stored as one of two view ids, not a boolean, the same form
			// RootActivity reads with getInt("autostart", R.id.auto_start_no); commit() writes
			// synchronously before finish.
			prefs.edit().putString("switch_ip", SWITCH_IP).putString("switch_port", SWITCH_PORT).putString("ivr", IVR)
			.putString("username", USER_NAME).putString("password", PASSWORD).putString("phone", CALLER_ID).putInt("autostart", autostart ? R.id.auto_start_yes : R.id.auto_start_no).commit(); 
			
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
