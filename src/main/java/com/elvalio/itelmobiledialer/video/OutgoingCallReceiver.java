package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class OutgoingCallReceiver extends BroadcastReceiver
{
	final OutgoingVideoCallerAcitivity activity;

	OutgoingCallReceiver(OutgoingVideoCallerAcitivity outgoingvideocalleracitivity)
	{
		activity = outgoingvideocalleracitivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("video_accept"))
			{
				String s = bundle.getString("video_accept");
				OutgoingVideoCallerAcitivity.releaseCamera(activity);
				Intent intent1 = new Intent(activity.getApplicationContext(), VideoCallFrameActivity.class);
				intent1.putExtra("number", activity.number);
				intent1.putExtra("codec_type", s);
				activity.startActivity(intent1);
				activity.finish();
			}
			if (bundle.containsKey("call_finish") || bundle.containsKey("stop_dialogue"))
				activity.finish();
		}
	}

}
