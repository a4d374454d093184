/*
 * Runnable that opens the root activity's managed dialog with id 12.
 */
package com.elvalio.itelmobiledialer.dialer;

final class ShowNetworkDialogRunnable implements Runnable
{
	final RootActivity activity;

	ShowNetworkDialogRunnable(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.showDialog(12);
	}
}
