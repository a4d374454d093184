package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The dial pad's status updates have nothing to show on the details screen
final class ActivityDialpadReceiver extends BroadcastReceiver {
	/**
	 * The activity is not kept, and every broadcast is ignored.
	 */
	ActivityDialpadReceiver(ShowDetailsActivity activity) {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	}
}
