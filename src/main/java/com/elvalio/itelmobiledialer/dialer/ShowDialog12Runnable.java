package com.elvalio.itelmobiledialer.dialer;

final class ShowDialog12Runnable implements Runnable
{
	final RootActivity activity;

	ShowDialog12Runnable(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void run()
	{
		this.activity.showDialog(12);
	}
}
