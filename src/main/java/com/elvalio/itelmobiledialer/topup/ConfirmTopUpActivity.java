package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class ConfirmTopUpActivity extends Activity {
	TopUpEngine engine;
	String mobileNumber;
	int operatorIndex;
	Handler handler;
	private final BroadcastReceiver balanceReceiver = new ConfirmBalanceReceiver(this);
	private final BroadcastReceiver resultReceiver = new TopUpResultReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_confirm);
		engine = TopUpEngine.getInstance(this);
		// Created in onCreate, so runnables posted to it run on the main thread.
		handler = new Handler();
		mobileNumber = getIntent().getStringExtra("number");
		// Defaults to 0 when the launching intent omits it.
		operatorIndex = getIntent().getIntExtra("operatorIndex", 0);
		// The engine must already hold an amount quote before this screen opens; a null amountList
		// throws here.
		final AmountList quote = engine.amountList;
		((TextView) findViewById(R.id.top_up_number)).setText(mobileNumber);
		((TextView) findViewById(R.id.top_up_message)).setText(quote.statusMessage);
		((TextView) findViewById(R.id.cost)).setText(quote.orgCost + " " + quote.systemCurrency);
		findViewById(R.id.confirm_button).setOnClickListener(new ConfirmClickListener(this));
		// Both receivers stay registered until onDestroy, so updates keep arriving while the
		// screen is in the background.
		LocalBroadcastManager.getInstance(this).registerReceiver(balanceReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("com.elvalio.itelmobiledialer.topup.TOP_UP"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	final void updateBalance(String text) {
		// Posting keeps the view change on the handler's thread whichever thread calls this.
		handler.post(new ConfirmSetInfoTextRunnable(this, text));
	}

	final void updateRegistrationImage(boolean registered) {
		handler.post(new SetStatusImageRunnable(this, registered ? R.drawable.active : R.drawable.inactive));
	}
}
