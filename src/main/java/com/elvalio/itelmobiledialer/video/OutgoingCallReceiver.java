/*
 * Reacts to dialer broadcasts for the outgoing video call screen: an accept hands over to the call
 * frame activity, and a finish or stop closes the screen.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class OutgoingCallReceiver extends BroadcastReceiver
{
	final OutgoingVideoCallerAcitivity activity;

	OutgoingCallReceiver(OutgoingVideoCallerAcitivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("video_accept"))
			{
				// The accept value carries the codec type, passed on to the call frame together
				// with the dialed number.
				String codecType = bundle.getString("video_accept");
				// Frees the preview camera before the call frame activity is started.
				OutgoingVideoCallerAcitivity.releaseCamera(activity);
				Intent callIntent = new Intent(activity.getApplicationContext(), VideoCallFrameActivity.class);
				callIntent.putExtra("number", activity.number);
				callIntent.putExtra("codec_type", codecType);
				activity.startActivity(callIntent);
				activity.finish();
			}
			if (bundle.containsKey("call_finish") || bundle.containsKey("stop_dialogue"))
				activity.finish();
		}
	}

}
