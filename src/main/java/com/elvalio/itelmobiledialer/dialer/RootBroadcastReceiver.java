/*
 * Receives broadcasts for the root activity and acts on the first matching extra key in a fixed
 * order. An intent carrying several of these keys triggers only one action.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class RootBroadcastReceiver extends BroadcastReceiver {
	final RootActivity activity;
	RootBroadcastReceiver(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Intents without extras are ignored.
		if (extras == null)
			return;

		if (extras.containsKey("operator_name")) {
			// showSplash is cleared before initUi runs. Only the first operator_name broadcast
			// sets the name and builds the UI; later ones change nothing.
			if (RootActivity.showSplash)
			{
				RootActivity.showSplash = false;
				this.activity.operatorName = intent.getExtras().getString("operator_name");
				this.activity.initUi();
			}
		}

		else if (extras.containsKey("get_operator"))
			this.activity.runPendingTask();

		else if (extras.containsKey("newtork_unavialble"))
			RootActivity.showNetworkUnavailable(this.activity);

		else if (extras.containsKey("exit"))
			this.activity.exitApp();

		else if (extras.containsKey("show_tab_notification"))
			this.activity.updateImBadge();

		else if (extras.containsKey("check_for_update"))
			RootActivity.checkForUpdate(this.activity);
	}
}
