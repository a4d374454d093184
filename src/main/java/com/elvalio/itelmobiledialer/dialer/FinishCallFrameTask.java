package com.elvalio.itelmobiledialer.dialer;

/**
 * Closes the call screen when run; as a Runnable it can be posted or delayed.
 */
final class FinishCallFrameTask implements Runnable
{
    final CallFrameGUIActivity activity;

    FinishCallFrameTask(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.finish();
    }
}
