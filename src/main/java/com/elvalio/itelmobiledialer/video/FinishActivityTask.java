/*
 * Runnable that ends the call and closes the activity, and does nothing once callEnded is set.
 * After endCall it waits 200 ms, then finishes even if the wait was interrupted.
 */
package com.elvalio.itelmobiledialer.video;

final class FinishActivityTask implements Runnable {
    final VideoCallFrameActivity activity;

    FinishActivityTask(final VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!this.activity.callEnded) {
            this.activity.endCall();
            try {
                Thread.sleep(200L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            this.activity.finish();
        }
    }
}
