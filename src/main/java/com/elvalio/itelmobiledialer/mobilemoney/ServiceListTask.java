/*
 * Background task that connects if needed and, when the selected country id is above zero, sends
 * the request for that country. If no connection can be made, it dismisses the shared progress
 * dialog and posts ConnectionClosedToast through the fragment's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Task that sends a request for the selected country    
 */

final class ServiceListTask  extends AsyncTask {

	final MoneyTransferInputFragment fragment;

	ServiceListTask(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	protected final Object doInBackground(Object params[]) {
		if(!MoneyTransferActivity.moneyManager.isConnected())
			MoneyTransferActivity.moneyManager.connect();
		if(MoneyTransferActivity.moneyManager.isConnected()){
			if(fragment.selectedCountryId>0){
				MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(), MobileMoneyConnector.username, MobileMoneyConnector.password,""+fragment.selectedCountryId);
			}
		}
		else {
			MobileMoneyConnector.progressDialog.dismiss();
			fragment.handler.post(new ConnectionClosedToast(this));
		}

		return null;
	}
}
