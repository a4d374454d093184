package com.elvalio.itelmobiledialer.dialer;

final class ShowDialog100Runnable implements Runnable {
	final RootActivity activity;
	private ShowDialog100Runnable(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	ShowDialog100Runnable(RootActivity paramRootActivity, byte paramByte)
	{
		this(paramRootActivity);
	}

	@Override
	public final void run()
	{
		this.activity.showDialog(100);
	}
}
