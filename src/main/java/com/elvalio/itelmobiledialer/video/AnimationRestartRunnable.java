package com.elvalio.itelmobiledialer.video;

final class AnimationRestartRunnable
extends Object
implements Runnable
{
	final InactivityAnimationTask  task;

	AnimationRestartRunnable(InactivityAnimationTask inactivityanimationtask)
	{
		task = inactivityanimationtask;
	}
	
	@Override
	public final void run()
	{
		long currenttime = System.currentTimeMillis();
		long timediff = currenttime - task.activity.lastInteractionTime;

		// animate the panels only after no interaction for the whole delay
		if(timediff >= task.delayMillis)
		{
			task.activity.overlayView.startAnimation(task.activity.overlayHideAnimation);
			task.activity.controlsView.startAnimation(task.activity.controlsHideAnimation);
		}
	}
}
