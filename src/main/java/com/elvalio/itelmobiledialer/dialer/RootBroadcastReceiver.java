package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class RootBroadcastReceiver extends BroadcastReceiver {
	final RootActivity activity;
	RootBroadcastReceiver(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void onReceive(Context paramContext, Intent paramIntent) {
		Bundle localBundle = paramIntent.getExtras();
		if (localBundle == null)
			return;

		if (localBundle.containsKey("operator_name")) {
			if (RootActivity.showSplash)
			{
				RootActivity.showSplash = false;
				this.activity.operatorName = paramIntent.getExtras().getString("operator_name");
				this.activity.initUi();
			}
		}

		else if (localBundle.containsKey("get_operator"))
			this.activity.runPendingTask();

		else if (localBundle.containsKey("newtork_unavialble"))
			RootActivity.showNetworkUnavailable(this.activity);

		else if (localBundle.containsKey("exit"))
			this.activity.exitApp();

		else if (localBundle.containsKey("show_tab_notification"))
			this.activity.updateImBadge();

		else if (localBundle.containsKey("check_for_update"))
			RootActivity.checkForUpdate(this.activity);
	}
}
