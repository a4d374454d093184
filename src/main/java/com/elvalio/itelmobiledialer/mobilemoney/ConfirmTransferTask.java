/*
 * Sends the confirmed transfer to the mobile money server from doInBackground, off the UI thread.
 * It passes the connector's credentials and the details that saveTransferInfo stored in
 * MoneyTransferActivity.transferInfo to MobileMoneyProtocol.sendRequest over the manager's socket.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

final class ConfirmTransferTask extends AsyncTask<Void, Void, Void> {

	final MoneyTransferConfirmationFragment	fragment;

	ConfirmTransferTask(final MoneyTransferConfirmationFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	protected final Void doInBackground(final Void... params) {

		// Connects only when no connection is open, so an existing connection is reused.
		if (!MoneyTransferActivity.moneyManager.isConnected()) {

			MoneyTransferActivity.moneyManager.connect();

		}

		// Checked again because connect may leave the manager unconnected. The toast is posted to
		// the fragment's handler, which was created on the thread running onCreateView, and not
		// shown from this background thread.
		if (MoneyTransferActivity.moneyManager.isConnected()) {

			MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(), MobileMoneyConnector.username,
					MobileMoneyConnector.password, MoneyTransferActivity.transferInfo.countryId,
					MoneyTransferActivity.transferInfo.transactionType, MoneyTransferActivity.transferInfo.accountType,
					MoneyTransferActivity.transferInfo.transactionNumber, MoneyTransferActivity.transferInfo.amount);

		} else {

			MobileMoneyConnector.progressDialog.dismiss();
			fragment.handler.post(new ConnectionClosedRunnable(this));

		}

		return null;

	}

}
