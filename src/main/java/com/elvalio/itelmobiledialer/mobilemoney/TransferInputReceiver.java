/*
 * Handles broadcasts for the input fragment. bank_list_action gives the fragment the service type
 * and account type lists held in moneyManager.bankTypes and shows the service types. Both a
 * country list broadcast and a login success refresh the country entries and notify the country
 * adapter.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This class is a broadcast receiver for the money transfer input fragment
 * It just receives broadcast and control updating UI   
 */

final class TransferInputReceiver extends BroadcastReceiver {

	final MoneyTransferInputFragment fragment;

	TransferInputReceiver(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	public final void onReceive(Context context, Intent intent) {

		Log.d("MobileTopUpActivity", (new StringBuilder()).append("BroadcastReceived for action  : ").append(intent.getAction()).toString());
		if(intent.getAction().equals("bank_list_action")){
			// The fragment receives the same list objects rather than copies, so later changes to
			// those lists show through.
			fragment.serviceTypeCodes = MoneyTransferActivity.moneyManager.bankTypes.serviceTypes;
			fragment.accountsByService = MoneyTransferActivity.moneyManager.bankTypes.accountTypesByService;
			fragment.showServiceTypes();
		}
		else if(intent.getAction().equals("counrty_list_action")){
			fragment.populateCountries();
			fragment.countryAdapter.notifyDataSetChanged();
		}
		else if (intent.getAction().equals("login_success_action")) {
			fragment.populateCountries();
			fragment.countryAdapter.notifyDataSetChanged();
		}
	}
}
