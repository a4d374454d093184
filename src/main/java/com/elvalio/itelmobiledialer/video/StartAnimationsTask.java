/*
 * Runnable, posted to the UI thread by AnimationTimerTask, that starts the top and bottom panel
 * animations, reaching the activity through that task.
 */
package com.elvalio.itelmobiledialer.video;

final class StartAnimationsTask implements Runnable {
    final AnimationTimerTask task;

    StartAnimationsTask(final AnimationTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.topPanel.startAnimation(task.activity.topPanelAnimation);
        task.activity.bottomPanel.startAnimation(task.activity.bottomPanelAnimation);
    }
}
