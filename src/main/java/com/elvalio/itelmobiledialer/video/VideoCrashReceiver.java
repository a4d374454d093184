/*
 * Handles a video crash broadcast by showing a long toast with the crash message and closing the
 * video call activity; broadcasts without a video_crashed extra do nothing.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VideoCrashReceiver extends BroadcastReceiver
{

    final VideoCallFrameActivity activity;

	VideoCrashReceiver(VideoCallFrameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String message = intent.getStringExtra("video_crashed");
		if (message != null)
		{
			String prefix = "Video Not Available ";
			// A non-empty message gets a colon separator, so "boom" yields "Video Not Available :
			// boom"; an empty one shows only the prefix.
			if (message.length() > 0)
				prefix = (new StringBuilder("Video Not Available ")).append(": ").toString();
				String text = (new StringBuilder(String.valueOf(prefix))).append(message).toString();
				android.widget.Toast.makeText(activity.getApplicationContext(), text, android.widget.Toast.LENGTH_LONG).show();
				android.util.Log.e("VideoCallFrameActivity", (new StringBuilder("Killing Video Activity : ")).append(message).toString());
				activity.killVideoActivity();
		}
	}
}
