package com.elvalio.itelmobiledialer.dialer;

final class ShowOpCodeDialogRunnable implements Runnable {
	final RootActivity activity;
	ShowOpCodeDialogRunnable(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void run()
	{
		this.activity.showDialog(100);
	}
}
