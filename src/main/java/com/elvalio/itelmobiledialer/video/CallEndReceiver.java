package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallEndReceiver extends BroadcastReceiver
{
	final VideoCallFrameActivity activity;

	CallEndReceiver(VideoCallFrameActivity videocallframeactivity)
	{
		activity = videocallframeactivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String s = intent.getStringExtra("display_duration");
		if (s == null)
		{
			String s1 = intent.getStringExtra("display_status");
			if (s1 == null)
			{
				String s2 = intent.getStringExtra("call_finish");
				if (s2 != null)
				{
					activity.endCall();
					activity.wakeLock.release();
				}
			} else
			if ("Call End".equals(s1))
				activity.endCall();
		}
	}
}
