/*
 * Receives broadcasts and hands their extras to the activity: a balance string goes to
 * updateBalance and a registration flag goes to updateRegistrationImage. Intents with no extras,
 * or with neither key, are ignored.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class BalanceUpdateReceiver extends BroadcastReceiver {
	final TopUpLogReportActivity activity;

	BalanceUpdateReceiver(final TopUpLogReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The balance key is checked first, so an intent that carries both keys only updates
			// the balance.
			if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
				this.activity
						.updateBalance(bundle
								.getString("com.elvalio.itelmobiledialer.message.update_balance"));
			} else if (bundle
					.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
				this.activity
						.updateRegistrationImage(bundle
								.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
			}
		}
	}
}
