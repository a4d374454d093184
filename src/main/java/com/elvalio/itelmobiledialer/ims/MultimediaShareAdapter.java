/*
 * Grid adapter for the four sharing options. It pairs each drawable in iconIds with the label
 * string at the same index in wordIds. A tap on an icon is routed through ShareItemClickListener
 * to the fragment's OptionClickedListener with that item's position. Positions 0 to 3 are photo,
 * video, picture and file.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

final class MultimediaShareAdapter extends BaseAdapter
{
	private Context context;
	final MultimediaShareFragment fragment;
	/**
	 * getCount reads this array's length, so wordIds must hold at least as many entries for
	 * getView to find a label for every position.
	 */
	public Integer iconIds[] = {
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.device_access_camera,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.device_access_video,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.ic_content_picture,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.collections_collection
	};
	private final int wordIds[] = {
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.photo,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.video,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.picture,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.file
	};

	public MultimediaShareAdapter(MultimediaShareFragment fragment, Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public final int getCount()
	{
		return iconIds.length;
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the drawable resource id as the item, not a label.
		return iconIds[position];
	}

	@Override
	public final long getItemId(int position)
	{
		// Every item reports id 0.
		return 0L;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		// A new item view is inflated on every call and the recycled view argument is not used, so
		// each call also attaches a fresh click listener.
		View itemView = LayoutInflater.from(context).inflate(com.elvalio.mobiledialer.farhad_telecom.call_one.R.layout.multimedia_sharing_grid_item, parent, false);
		ImageButton iconButton = (ImageButton)itemView.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.sharing_icon);
		iconButton.setImageResource(iconIds[position]);
		((TextView)itemView.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.sharing_word)).setText(wordIds[position]);
		// The position is captured when the view is built and becomes the option id sent to the
		// host activity.
		iconButton.setOnClickListener(new ShareItemClickListener(this, position));
		return itemView;
	}
}
