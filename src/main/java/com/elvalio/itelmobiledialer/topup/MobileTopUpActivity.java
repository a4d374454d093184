package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

/**
 * Two-step top-up form: a country first, then operator, amount and number, with spinners backed by
 * the engine's lists.
 */
public class MobileTopUpActivity extends Activity {
	TopUpEngine engine;
	// 0: choosing the country, 1: choosing operator, amount and number
	int stage = 0;
	Spinner countrySpinner;
	Spinner operatorSpinner;
	Spinner amountSpinner;
	// the mobile number to top up
	EditText numberInput;
	View countryNextButton;
	View operatorLayout;
	View numberLayout;
	int operatorIndex;
	Handler handler;
	private final BroadcastReceiver balanceReceiver = new MobileBalanceReceiver(this);
	private final BroadcastReceiver responseReceiver = new TopUpResponseReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_new_top_up);
		engine = TopUpEngine.getInstance(this);
		handler = new Handler();
		countrySpinner = (Spinner) findViewById(R.id.top_up_country);
		operatorSpinner = (Spinner) findViewById(R.id.top_up_operator);
		amountSpinner = (Spinner) findViewById(R.id.top_up_amount);
		numberInput = (EditText) findViewById(R.id.top_up_number);
		countryNextButton = findViewById(R.id.country_next);
		operatorLayout = findViewById(R.id.top_up_operator_layout);
		numberLayout = findViewById(R.id.top_up_number_layout);
		countryNextButton.setOnClickListener(new CountryClickListener(this));
		findViewById(R.id.operator_next).setOnClickListener(new OperatorClickListener(this));
		operatorSpinner.setOnItemSelectedListener(new OperatorSelectedListener(this));
		// Balance and registration updates arrive through the local broadcast manager.
		LocalBroadcastManager.getInstance(this).registerReceiver(balanceReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
		filter.addAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
		// Registered with the context rather than the local manager, so these replies come as
		// normal broadcasts; unregistered in onDestroy.
		registerReceiver(responseReceiver, filter);
		// Kept off the main thread because it does network I/O on the engine's socket.
		new Thread(() -> TopUpProtocol.sendTopupCountryListRequest(engine.getSocket(), TopUpEngine.username)).start();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver);
		unregisterReceiver(responseReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from the started screen ends this screen too.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	final boolean isReady() {
		// Ready only in stage 1 with a non-empty number; every other case, stage 0 included, shows
		// the same prompt for a number.
		if (stage == 1 && numberInput.getText().length() > 0) {
			return true;
		}
		Toast.makeText(this, R.string.mtu_give_mobile_number, Toast.LENGTH_SHORT).show();
		return false;
	}

	final void onOperatorSelected(String operatorName) {
		// Matches by name; if several operators share a name, the options of the last match stay
		// in the spinner.
		for (int i = 0; i < engine.operatorList.operators.size(); i++) {
			if (((OperatorItem) engine.operatorList.operators.get(i)).getName().equals(operatorName)) {
				// topUpOptions must be index-aligned with operators for this lookup.
				amountSpinner.setAdapter(new ArrayAdapter(this, R.layout.simple_spinner_item, (ArrayList) engine.operatorList.topUpOptions.get(i)));
			}
		}
	}

	final void updateBalance(String text) {
		handler.post(new MobileSetInfoTextRunnable(this, text));
	}

	final void updateRegistrationImage(boolean registered) {
		handler.post(new MobileSetStatusImageRunnable(this, registered ? R.drawable.active : R.drawable.inactive));
	}
}
