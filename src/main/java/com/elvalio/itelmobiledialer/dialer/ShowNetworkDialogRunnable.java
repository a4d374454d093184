package com.elvalio.itelmobiledialer.dialer;

final class ShowNetworkDialogRunnable implements Runnable
{
	final RootActivity activity;

	ShowNetworkDialogRunnable(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void run()
	{
		this.activity.showDialog(12);
	}
}
