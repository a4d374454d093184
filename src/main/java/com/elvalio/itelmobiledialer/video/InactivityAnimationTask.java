package com.elvalio.itelmobiledialer.video;

import android.os.Handler;

import java.util.TimerTask;

final class InactivityAnimationTask extends TimerTask
{

	final VideoCallFrameActivity activity;
	final long delayMillis;
	
	InactivityAnimationTask(VideoCallFrameActivity activity)
	{
		this.activity = activity;
		delayMillis = 5000L;
	}

	@Override
	public final void run()
	{
		Handler handler = activity.uiHandler;
		AnimationRestartRunnable animationrestartrunnable = new AnimationRestartRunnable(this);
		handler.post(animationrestartrunnable);
	}

}
