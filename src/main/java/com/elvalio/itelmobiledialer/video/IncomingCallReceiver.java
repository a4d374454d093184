/*
 * Closes the incoming video call screen when a dialer broadcast carries a call_finish extra; any
 * other broadcast is ignored.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IncomingCallReceiver extends BroadcastReceiver
{
	final IncomingVideoCallAcitivity activity;

	IncomingCallReceiver(IncomingVideoCallAcitivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		intent.getStringExtra("display_duration");
		// Presence alone matters, so an empty call_finish value still finishes the activity.
		if (intent.getStringExtra("call_finish") != null)
			activity.finish();
	}
}
