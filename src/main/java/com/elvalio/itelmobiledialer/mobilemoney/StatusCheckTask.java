/*
 * Asks the server for the status of the given transaction ids. First, onPreExecute swaps in a new
 * cancelable shared progress dialog. Then, in the background, the task connects if needed and
 * sends one batch request; the reply comes back through ReaderThread as check_status_action.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class StatusCheckTask extends AsyncTask {
    final MoneyTransferActivity activity;
    final String[] transactionIds;

    StatusCheckTask(MoneyTransferActivity activity, String[] transactionIds) {
        super();
        this.activity = activity;
        this.transactionIds = transactionIds;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (!MoneyTransferActivity.moneyManager.isConnected()) {
            MoneyTransferActivity.moneyManager.connect();
        }
        if (MoneyTransferActivity.moneyManager.isConnected()) {
            if (transactionIds.length > 0) {
                MobileMoneyProtocol.sendRequest(MoneyTransferActivity.moneyManager.getSocket(), transactionIds, MobileMoneyConnector.username, MobileMoneyConnector.password);
            } else {
                // An empty id array sends nothing, so the dialog is dismissed here because no
                // reply was requested to close it.
                MobileMoneyConnector.progressDialog.dismiss();
            }
        } else {
            MobileMoneyConnector.progressDialog.dismiss();
            activity.handler.post(new UpdateFailedNotifier(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        MobileMoneyConnector.progressDialog.dismiss();
        MobileMoneyConnector.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        MobileMoneyConnector.progressDialog.setCancelable(true);
    }
}
