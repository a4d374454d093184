/*
 * Broadcast receiver tied to a detail fragment; on receipt it only reads the intent's extras and
 * discards them, changing no state.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShowDetailsReceiver extends BroadcastReceiver {
	final ShowDetailsFragment fragment;

	ShowDetailsReceiver(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.getExtras();
	}
}
