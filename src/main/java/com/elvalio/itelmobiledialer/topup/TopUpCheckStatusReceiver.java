/*
 * On the top-up check-status broadcast, walks the engine's status list and passes each entry's
 * top-up ID and status ID to the activity's status updater. It then dismisses the progress dialog
 * that CheckTopUpStatusTask left open after sending.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TopUpCheckStatusReceiver extends BroadcastReceiver{
	final TopUpLogReportActivity activity;

	TopUpCheckStatusReceiver(final TopUpLogReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS")) {
			int topUpId, statusId;
			for (int i = 0; i < this.activity.engine.statusList.size(); i++) {
				// Both IDs are stored as strings, and a non-numeric one makes parseInt throw
				// NumberFormatException.
				topUpId = Integer
						.parseInt(((TopUpInfo) this.activity.engine.statusList
								.get(i)).topUpId);
				statusId = Integer
						.parseInt(((TopUpInfo) this.activity.engine.statusList
								.get(i)).statusId);
				this.activity.statusUpdater.updateTopUpStatus(topUpId,
						statusId);
			}
			TopUpEngine.progressDialog.dismiss();
		}
	}
}
