/*
 * Runnable that opens the root activity's managed dialog with id 100.
 */
package com.elvalio.itelmobiledialer.dialer;

final class ShowOpCodeDialogRunnable implements Runnable {
	final RootActivity activity;
	ShowOpCodeDialogRunnable(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.showDialog(100);
	}
}
