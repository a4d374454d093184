package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

// The top-up server's replies to the requests of MobileTopUpActivity.
final class TopUpResponseReceiver extends BroadcastReceiver {
	final MobileTopUpActivity activity;

	TopUpResponseReceiver(final MobileTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Every reply ends the wait, whatever its action.
		TopUpEngine.progressDialog.dismiss();
		final String action = intent.getAction();
		if (action.equals("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST")) {
			this.activity.countrySpinner.setAdapter(new ArrayAdapter(this.activity, R.layout.simple_spinner_item,
					this.activity.engine.topUpCountries.countries));
		} else if (action.equals("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST")) {
			this.activity.operatorSpinner.setAdapter(new ArrayAdapter(this.activity, R.layout.simple_spinner_item,
					this.activity.engine.operatorList.operators));
		} else if (action.equals("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT")) {
			final AmountList quote = this.activity.engine.amountList;
			// Only a balanceStatus of "0" leads to confirmation. Any other value shows the
			// server's own message.
			if ("0".equals(quote.balanceStatus)) {
				final Intent confirm = new Intent(this.activity, ConfirmTopUpActivity.class);
				confirm.putExtra("number", this.activity.numberInput.getText().toString());
				confirm.putExtra("operatorIndex", this.activity.operatorIndex);
				// The request code 0 is what onActivityResult will see.
				this.activity.startActivityForResult(confirm, 0);
			} else {
				Toast.makeText(this.activity, quote.statusMessage, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this.activity, R.string.invalid_login, Toast.LENGTH_LONG).show();
			this.activity.finish();
		}
	}
}
