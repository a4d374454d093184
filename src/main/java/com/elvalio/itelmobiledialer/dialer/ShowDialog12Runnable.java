package com.elvalio.itelmobiledialer.dialer;

final class ShowDialog12Runnable implements Runnable
{
	final RootActivity activity;

	private ShowDialog12Runnable(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	ShowDialog12Runnable(RootActivity paramRootActivity, byte paramByte)
	{
		this(paramRootActivity);
	}

	@Override
	public final void run()
	{
		this.activity.showDialog(12);
	}
}
