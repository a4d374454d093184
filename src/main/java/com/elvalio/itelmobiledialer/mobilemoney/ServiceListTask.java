package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Task that sends a request for the selected country    
 */

final class ServiceListTask  extends AsyncTask {

	final MoneyTransferInputFragment income;

	ServiceListTask(MoneyTransferInputFragment moneyTransferInputFragment) {
		income = moneyTransferInputFragment;
	}

	protected final Object doInBackground(Object params[]) {
		if(!MoneyTransferActivity.moneyManager.isConnected())
			MoneyTransferActivity.moneyManager.connect();
		if(MoneyTransferActivity.moneyManager.isConnected()){
			if(income.selectedCountryId>0){
				MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(), MobileMoneyConnector.username, MobileMoneyConnector.password,""+income.selectedCountryId);
			}
		}
		else {
			MobileMoneyConnector.progressDialog.dismiss();
			income.handler.post(new ConnectionClosedToast(this));
		}

		return null;
	}
}
