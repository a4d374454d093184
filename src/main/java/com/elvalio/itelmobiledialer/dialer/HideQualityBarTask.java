package com.elvalio.itelmobiledialer.dialer;

final class HideQualityBarTask implements Runnable
{
    final CallFrameGUIActivity activity;

    HideQualityBarTask(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.finish();
    }
}
