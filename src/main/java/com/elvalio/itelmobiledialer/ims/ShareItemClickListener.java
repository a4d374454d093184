/*
 * Forwards a tap on a sharing icon to the fragment's OptionClickedListener. It passes the grid
 * position fixed when the adapter built that item view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ShareItemClickListener implements View.OnClickListener
{

	final MultimediaShareAdapter adapter;
	final int position;

	ShareItemClickListener(MultimediaShareAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view)
	{
		adapter.fragment.listener.onOptionClicked(position);
	}
}
