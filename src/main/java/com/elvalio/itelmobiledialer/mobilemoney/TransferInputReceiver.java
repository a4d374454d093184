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

	final MoneyTransferInputFragment income;

	TransferInputReceiver(MoneyTransferInputFragment moneyTransferInputFragment) {
		income = moneyTransferInputFragment;
	}

	public final void onReceive(Context context, Intent intent) {

		Log.d("MobileTopUpActivity", (new StringBuilder()).append("BroadcastReceived for action  : ").append(intent.getAction()).toString());
		if(intent.getAction().equals("bank_list_action")){
			income.serviceTypeCodes = MoneyTransferActivity.moneyManager.bankTypes.serviceTypes;
			income.accountsByService = MoneyTransferActivity.moneyManager.bankTypes.accountTypesByService;
			income.showServiceTypes();
		}
		else if(intent.getAction().equals("counrty_list_action")){
			income.populateCountries();
			income.countryAdapter.notifyDataSetChanged();
		}
		else if (intent.getAction().equals("login_success_action")) {
			income.populateCountries();
			income.countryAdapter.notifyDataSetChanged();
		}
	}
}
