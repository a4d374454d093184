package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VideoCrashReceiver extends BroadcastReceiver
{

    final VideoCallFrameActivity activity;

	VideoCrashReceiver(VideoCallFrameActivity videocallframeactivity)
	{
		activity = videocallframeactivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String s = intent.getStringExtra("video_crashed");
		if (s != null)
		{
			String s1 = "Video Not Available ";
			if (s.length() > 0)
				s1 = (new StringBuilder("Video Not Available ")).append(": ").toString();
				String s2 = (new StringBuilder(String.valueOf(s1))).append(s).toString();
				android.widget.Toast.makeText(activity.getApplicationContext(), s2, 1).show();
				android.util.Log.e("VideoCallFrameActivity", (new StringBuilder("Killing Video Activity : ")).append(s).toString());
				activity.killVideoActivity();
		}
	}
}
