package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class SettingsChangeActivity extends Activity {
	SharedPreferences prefs;
	EditText passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_change);
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		passwordField = (EditText) findViewById(R.id.password);
	}

	public void onSave(View v) {
		// Save only asks for confirmation; SaveSettingsPasswordListener acts on yes.
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored since there is one dialog, which showDialog builds once and then
		// reuses.
		return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.change_password).setMessage(R.string.change_password_confirmation)
				.setPositiveButton(R.string.yes_button, new SaveSettingsPasswordListener(this)).setNegativeButton(R.string.no_button, null).create();
	}
}
