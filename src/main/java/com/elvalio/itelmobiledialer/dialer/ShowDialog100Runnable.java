package com.elvalio.itelmobiledialer.dialer;

final class ShowDialog100Runnable implements Runnable {
	final RootActivity activity;
	ShowDialog100Runnable(RootActivity paramRootActivity)
	{
		this.activity = paramRootActivity;
	}

	@Override
	public final void run()
	{
		this.activity.showDialog(100);
	}
}
