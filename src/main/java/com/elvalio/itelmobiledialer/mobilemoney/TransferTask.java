package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Task that sends a new money transfer request    
 */

final class TransferTask  extends AsyncTask {

	final MoneyTransferInputFragment income;

	TransferTask(MoneyTransferInputFragment moneyTransferInputFragment) {
		income = moneyTransferInputFragment;
	}

	protected final Object doInBackground(Object[] params) {
		if(!MoneyTransferActivity.moneyManager.isConnected())
			MoneyTransferActivity.moneyManager.connect();
		if(MoneyTransferActivity.moneyManager.isConnected()) {
			MoneyTransferActivity.transferQuote.reset();
			MoneyTransferActivity.transferInfo.reset();
			income.saveTransferInfo();
			MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(),
					MobileMoneyConnector.username, MobileMoneyConnector.password,""+income.selectedCountryId,
					income.transactionTypeSpinner.getSelectedItem().toString(),
					income.accountTypeSpinner.getSelectedItem().toString(),income.amountEdit.getText().toString());
		} else {
			MobileMoneyConnector.progressDialog.dismiss();
			income.handler.post(new TransferConnectionToast(this));
		}
		return null;
	}
}
