/*
 * Reloads the transfer history: it queries CallLogDatabase for a fresh cursor and puts a new
 * TransferHistoryAdapter on the fragment's list. StatusCheckReceiver posts it after writing new
 * statuses.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

 final class LoadHistoryRunnable implements Runnable {
        final TransferHistoryFragment fragment;

		LoadHistoryRunnable(TransferHistoryFragment fragment) {
			this.fragment = fragment;
		}

		public final void run() {
			Cursor history = CallLogDatabase.getInstance(fragment.getActivity()).getTransferHistory();
			TransferHistoryAdapter adapter = new TransferHistoryAdapter(fragment, history, "date");
			fragment.historyList.setAdapter(adapter);
		}
	}
