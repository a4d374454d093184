/*
 * Handles the check_status_action broadcast after a status check. Each PendingStatus in
 * moneyManager.transactionStatuses that has both a transaction id and a status id is written to
 * CallLogDatabase. Afterwards the history list is reloaded through LoadHistoryRunnable and the
 * progress dialog is dismissed.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

/**
 * Stores the received transfer statuses and reloads the history 
 */

 final class StatusCheckReceiver extends BroadcastReceiver {
       final TransferHistoryFragment fragment;

		StatusCheckReceiver(TransferHistoryFragment fragment) {
			super();
			this.fragment = fragment;
		}

		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("check_status_action")) {
				TransferHistoryFragment.checkingStatus = false;
				for (int i = 0; i < MoneyTransferActivity.moneyManager.transactionStatuses.size(); i++) {
					int transactionId;
					int statusId;
					Log.d("pending_status_response",((PendingStatus) MoneyTransferActivity.moneyManager.transactionStatuses.get(i)).transactionId+" : "+((PendingStatus)MoneyTransferActivity.moneyManager.transactionStatuses.get(i)).statusId+" : "+((PendingStatus)MoneyTransferActivity.moneyManager.transactionStatuses.get(i)).statusMessage);
					// Entries with an empty id are skipped. A non-numeric id or status makes
					// Integer.parseInt throw NumberFormatException out of onReceive, and the
					// remaining entries are not processed.
					if(!((PendingStatus) MoneyTransferActivity.moneyManager.transactionStatuses.get(i)).transactionId.equals("")){
						transactionId = Integer.parseInt(((PendingStatus) MoneyTransferActivity.moneyManager.transactionStatuses.get(i)).transactionId);
						if(!((PendingStatus)MoneyTransferActivity.moneyManager.transactionStatuses.get(i)).statusId.equals("")){
							statusId = Integer.parseInt(((PendingStatus)MoneyTransferActivity.moneyManager.transactionStatuses.get(i)).statusId);	
							CallLogDatabase.getInstance(fragment.getActivity()).updateTransfer(transactionId,statusId);
						}
						
					}
				}
				// Posted instead of run inline, so the list is rebuilt on the current thread's
				// looper after onReceive returns, from rows that already hold the new statuses.
				new Handler().post(new LoadHistoryRunnable(fragment));
				MobileMoneyConnector.progressDialog.dismiss();
			}
		}
	}
