/*
 * Timer task that hops to the activity's UI handler each time it fires, because the animation
 * touches views and a Timer runs tasks on its own thread.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

final class InactivityAnimationTask extends TimerTask
{

	final VideoCallFrameActivity activity;
	final long delayMillis;
	
	InactivityAnimationTask(VideoCallFrameActivity activity)
	{
		this.activity = activity;
		delayMillis = VideoCallFrameActivity.HIDE_DELAY;
	}

	@Override
	public final void run()
	{
		activity.uiHandler.post(new AnimationRestartRunnable(this));
	}

}
