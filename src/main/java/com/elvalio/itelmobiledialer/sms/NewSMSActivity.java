package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

// the service sends the text to the SMS server; its reply is stored and shown as a notice
public class NewSMSActivity extends Activity {

	private EditText toView;
	private EditText textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sms);
		toView = (EditText) findViewById(R.id.sms_to);
		textView = (EditText) findViewById(R.id.sms_text);
		// The recipient is prefilled only when the launching intent carries a "to1" extra.
		String to = getIntent().getStringExtra("to1");
		if (to != null) {
			toView.setText(to);
		}
	}

	public void onClick(View v) {
		String to = toView.getText().toString().trim();
		String text = textView.getText().toString();
		// Nothing is sent if the trimmed recipient or the text is empty; the text itself goes out
		// untrimmed.
		if (to.length() == 0 || text.length() == 0) {
			return;
		}
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("outgoingsms", new String[] { to, text });
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		// Only the text is cleared, so the next message goes to the same recipient.
		textView.setText("");
	}
}
