package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class Options extends Activity {
	/**
	 * Static flags for other screens to read; opCodeChanged is only set here, never cleared.
	 */
	public static boolean opCodeChanged;
	public static boolean resetPending;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		field(R.id.op_code).setText(prefs.getString("op_code", ""));
		field(R.id.username).setText(prefs.getString("username", ""));
		field(R.id.password).setText(prefs.getString("password", ""));
		field(R.id.pin).setText(prefs.getString("PIN", ""));
		field(R.id.pass).setText(prefs.getString("pass", ""));
		// Radio choices are stored as the checked button's id, defaulting to the "no" and VoIP
		// buttons.
		group(R.id.autostart).check(prefs.getInt("autostart", R.id.auto_start_no));
		group(R.id.integratewithdialer).check(prefs.getInt("integratewithdialer", R.id.integrate_native_no));
		group(R.id.wifion).check(prefs.getInt("wifion", R.id.wifi_on_voip));
		group(R.id.gon).check(prefs.getInt("gon", R.id.g_on_voip));
		((CheckBox) findViewById(R.id.check_update_automatically)).setChecked(prefs.getBoolean("check_update_automatically", true));
	}

	private EditText field(int id) {
		return (EditText) findViewById(id);
	}

	private RadioGroup group(int id) {
		return (RadioGroup) findViewById(id);
	}

	public void onSave(View v) {
		String opCode = field(R.id.op_code).getText().toString();
		// Compared before the new value is written, so the flag reflects a real change.
		if (!opCode.equals(prefs.getString("op_code", ""))) {
			opCodeChanged = true;
		}
		// commit writes synchronously before the screen closes. An unchecked group stores -1.
		prefs.edit().putString("op_code", opCode).putString("username", field(R.id.username).getText().toString())
				.putString("password", field(R.id.password).getText().toString()).putString("PIN", field(R.id.pin).getText().toString())
				.putString("pass", field(R.id.pass).getText().toString()).putInt("autostart", group(R.id.autostart).getCheckedRadioButtonId())
				.putInt("integratewithdialer", group(R.id.integratewithdialer).getCheckedRadioButtonId())
				.putInt("wifion", group(R.id.wifion).getCheckedRadioButtonId()).putInt("gon", group(R.id.gon).getCheckedRadioButtonId())
				.putBoolean("check_update_automatically", ((CheckBox) findViewById(R.id.check_update_automatically)).isChecked()).commit();
		close(RESULT_OK);
	}

	public void onCancel(View v) {
		close(RESULT_CANCELED);
	}

	// As the settings tab it stays open and hands back to the dial pad; started for a result it returns one.
	private void close(int result) {
		// As a child it is hosted in RootActivity's tabs.
		if (isChild()) {
			((RootActivity) getParent()).selectDialerTab();
		} else {
			setResult(result);
			finish();
		}
	}
}
