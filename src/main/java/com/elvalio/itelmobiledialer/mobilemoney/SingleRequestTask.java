/*
 * A background task that connects if needed and then sends the username-only request, whose packet
 * carries no nonce. If it cannot connect, it dismisses the shared progress dialog and posts
 * SingleRequestClosedToast. Any reply from the server is handled by ReaderThread, not here.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

final class SingleRequestTask extends AsyncTask {
    final MoneyTransferActivity activity;


	SingleRequestTask(MoneyTransferActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (!MoneyTransferActivity.moneyManager.isConnected()) {
            MoneyTransferActivity.moneyManager.connect();
        }

        if (MoneyTransferActivity.moneyManager.isConnected()) {
            MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(), MobileMoneyConnector.username);
        } else {
            MobileMoneyConnector.progressDialog.dismiss();
            activity.handler.post(new SingleRequestClosedToast(this));
        }
        return null;
    }
}
