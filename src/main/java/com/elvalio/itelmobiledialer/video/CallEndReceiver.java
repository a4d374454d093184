/*
 * Ends the video call frame when a dialer broadcast reports the call over; broadcasts carrying a
 * duration extra are ignored entirely.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallEndReceiver extends BroadcastReceiver
{
	final VideoCallFrameActivity activity;

	CallEndReceiver(VideoCallFrameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String duration = intent.getStringExtra("display_duration");
		if (duration == null)
		{
			// The status is looked at only when no duration is present, and the finish extra only
			// when both are absent.
			String status = intent.getStringExtra("display_status");
			if (status == null)
			{
				if (intent.getStringExtra("call_finish") != null)
				{
					activity.endCall();
					// Only this finish path also releases the activity's wake lock.
					activity.wakeLock.release();
				}
			} else
			if ("Call End".equals(status))
				activity.endCall();
		}
	}
}
