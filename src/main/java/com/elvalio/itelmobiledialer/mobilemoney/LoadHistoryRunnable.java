package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

 final class LoadHistoryRunnable implements Runnable {
        final TransferHistoryFragment at;

		LoadHistoryRunnable(TransferHistoryFragment h) {
			at = h;
		}

		public final void run() {
			Cursor history = CallLogDatabase.getInstance(at.getActivity()).getTransferHistory();
			TransferHistoryAdapter adapter = new TransferHistoryAdapter(at, history, "date");
			at.historyList.setAdapter(adapter);
		}
	}
