/*
 * Handles the actions MobileMoneyConnector broadcasts. It copies the reply stored on the connector
 * into MoneyTransferActivity's static state and chooses which page to show. Every action first
 * dismisses the shared progress dialog. The money_transfer_action branch ends a transfer: it
 * records or removes the log entry, shows the report page, clears the stored replies, quote and
 * transfer info, and disconnects so the next operation opens a new session.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.CallLogEntry;

final class MoneyTransferReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;

    MoneyTransferReceiver(MoneyTransferActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("MobileMoneyActivity", "BroadcastReceived for action  : " + intent.getAction());
        MobileMoneyConnector.progressDialog.dismiss();
        // After login, any pending ids in CallLogDatabase start a status check. The connector's
        // countries, which are set only when the login reply carried them, are appended to the
        // activity's list rather than replacing it.
        if (intent.getAction().equals("login_success_action")) {
            CallLogDatabase callLogDB = CallLogDatabase.getInstance(activity);
            String[] transactionIds = callLogDB.getPendingTransactionIds();
            if (transactionIds.length > 0) {
                activity.startStatusTask(transactionIds);
            }
            if (MoneyTransferActivity.moneyManager.countries != null) {
                MoneyTransferActivity.countries.addAll(MoneyTransferActivity.moneyManager.countries);
            }
        } else if (intent.getAction().equals("counrty_list_action")) {
            if (MoneyTransferActivity.countries != null) {
                MoneyTransferActivity.countries.clear();
                MoneyTransferActivity.countries.addAll(MoneyTransferActivity.moneyManager.countries);
            } else {
                MoneyTransferActivity.countries = MoneyTransferActivity.moneyManager.countries;
            }
            activity.showInputPage();
        } else if (intent.getAction().equals("amount_action")) {
            MoneyTransferActivity.transferQuote = MoneyTransferActivity.moneyManager.topupAmount;
            if ("0".equals(MoneyTransferActivity.transferQuote.balanceStatus)) {
                if (MoneyTransferInputFragment.progressDialog != null) {
                    MoneyTransferInputFragment.progressDialog.dismiss();
                    MoneyTransferInputFragment.progressDialog = null;

                }
                activity.showConfirmPage();
            } else {
                Toast.makeText(activity, MoneyTransferActivity.transferQuote.statusMessage, Toast.LENGTH_LONG).show();
            }
        } else if (intent.getAction().equals("money_transfer_action")) {
            // A non-empty transaction id with a non-empty transactionNumber is stored through
            // addTransfer. With an empty transactionNumber, the entry for that id is deleted
            // instead and the status message is shown.
            if (!MoneyTransferActivity.moneyManager.transactionResult.transactionId.equals("")) {
                CallLogEntry newEntry = new CallLogEntry(Integer.parseInt(MoneyTransferActivity.moneyManager.transactionResult.transactionId), MoneyTransferActivity.transferInfo.transactionNumber, MoneyTransferActivity.transferInfo.amount,
                        Integer.parseInt(MoneyTransferActivity.moneyManager.transactionResult.statusId), System.currentTimeMillis());
                if (!MoneyTransferActivity.transferInfo.transactionNumber.equals("")) {
                    CallLogDatabase.getInstance(activity).addTransfer(newEntry);
                } else {
                    CallLogDatabase.getInstance(activity).deleteTransfer(Integer.parseInt(MoneyTransferActivity.moneyManager.transactionResult.transactionId),Integer.parseInt(MoneyTransferActivity.moneyManager.transactionResult.statusId));
                    Toast.makeText(activity,MoneyTransferActivity.moneyManager.transactionResult.statusMessage,Toast.LENGTH_LONG).show();
                }
            }
            Log.d("debug_money", MoneyTransferActivity.moneyManager.transactionResult.transactionId + " : " + MoneyTransferActivity.moneyManager.transactionResult.statusId);
            // Status id 2 leaves the confirmation dialog open and inProgress unchanged. Any other
            // status closes that dialog and clears inProgress, but only if the dialog exists.
            if (Integer.parseInt(MoneyTransferActivity.moneyManager.transactionResult.statusId) != 2) {
                if (MoneyTransferConfirmationFragment.progressDialog != null) {
                    MoneyTransferConfirmationFragment.progressDialog.dismiss();
                    MoneyTransferConfirmationFragment.progressDialog = null;
                    MoneyTransferActivity.inProgress = false;
                }
            }
            activity.showReportPage();
            // Resets the quote and transfer info and nulls the stored replies so the next transfer
            // starts from an empty state. disconnect then closes the socket, which makes
            // ReaderThread's blocked read fail and the thread exit.
            MoneyTransferActivity.transferQuote.reset();
            MoneyTransferActivity.moneyManager.countries = null;
            MoneyTransferActivity.moneyManager.bankTypes = null;
            MoneyTransferActivity.moneyManager.topupAmount = null;
            MoneyTransferActivity.moneyManager.transactionResult = null;
            MoneyTransferActivity.transferInfo.reset();
            MoneyTransferActivity.moneyManager.disconnect();

        }
    }
}
