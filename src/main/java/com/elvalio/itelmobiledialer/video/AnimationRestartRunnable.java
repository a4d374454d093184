/*
 * Runs on the UI thread to start the top and bottom panel animations, reading the activity's
 * shared last-interaction timestamp.
 */
package com.elvalio.itelmobiledialer.video;

final class AnimationRestartRunnable
extends Object
implements Runnable
{
	final InactivityAnimationTask  task;

	AnimationRestartRunnable(InactivityAnimationTask task)
	{
		this.task = task;
	}
	
	@Override
	public final void run()
	{
		long currenttime = System.currentTimeMillis();
		// Elapsed milliseconds since the last interaction; a touch 500 ms ago against a 3000 ms
		// delay animates nothing.
		long timediff = currenttime - task.activity.lastInteractionTime;

		// animate the panels only after no interaction for the whole delay
		if(timediff >= task.delayMillis)
		{
			task.activity.topPanel.startAnimation(task.activity.topPanelAnimation);
			task.activity.bottomPanel.startAnimation(task.activity.bottomPanelAnimation);
		}
	}
}
