/*
 * Connects the shared money manager in the background if it is not already connected, then sends
 * the authentication request with the stored username, password and current nonce. The server's
 * reply is read by ReaderThread, not here. If the connection still fails, it dismisses the shared
 * progress dialog and posts RequestTaskClosedToast to the activity handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class LoginTask extends AsyncTask {
    final MoneyTransferActivity activity;

	LoginTask(MoneyTransferActivity activity) {
        super();
        this.activity = activity;

	}

    @Override
    protected final Object doInBackground(Object[] params) {
        if (!MoneyTransferActivity.moneyManager.isConnected()) {
            MoneyTransferActivity.moneyManager.connect();
        }

        if (MoneyTransferActivity.moneyManager.isConnected()) {
            MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(), MobileMoneyConnector.username,MobileMoneyConnector.password);
        } else {
            MobileMoneyConnector.progressDialog.dismiss();
            activity.handler.post(new RequestTaskClosedToast(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The previous shared dialog is dismissed before the static field is replaced, so only one
        // dialog stays on screen.
        MobileMoneyConnector.progressDialog.dismiss();
        MobileMoneyConnector.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        MobileMoneyConnector.progressDialog.setCancelable(true);
    }
}
