/*
 * Sends a transfer request in the background. It connects if needed, clears the shared quote and
 * transfer info, and has the fragment save its input. It then sends the country, the selected
 * transaction type, the account type and the amount. If no connection can be made, it dismisses
 * the progress dialog and posts TransferConnectionToast through the fragment's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Task that sends a new money transfer request    
 */

final class TransferTask  extends AsyncTask {

	final MoneyTransferInputFragment fragment;

	TransferTask(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	protected final Object doInBackground(Object[] params) {
		if(!MoneyTransferActivity.moneyManager.isConnected())
			MoneyTransferActivity.moneyManager.connect();
		if(MoneyTransferActivity.moneyManager.isConnected()) {
			MoneyTransferActivity.transferQuote.reset();
			MoneyTransferActivity.transferInfo.reset();
			fragment.saveTransferInfo();
			MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(),
					MobileMoneyConnector.username, MobileMoneyConnector.password,""+fragment.selectedCountryId,
					fragment.transactionTypeSpinner.getSelectedItem().toString(),
					fragment.accountTypeSpinner.getSelectedItem().toString(),fragment.amountEdit.getText().toString());
		} else {
			MobileMoneyConnector.progressDialog.dismiss();
			fragment.handler.post(new TransferConnectionToast(this));
		}
		return null;
	}
}
