package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

final class MultimediaShareAdapter extends BaseAdapter
{
	private Context context;
	final MultimediaShareFragment fragment;
	public Integer iconIds[] = {
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.device_access_camera,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.device_access_video,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.ic_content_picture,
			com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.collections_collection
	};

	public MultimediaShareAdapter(MultimediaShareFragment multimediasharefragment, Context context1)
	{
		fragment = multimediasharefragment;
		context = context1;
	}

	@Override
	public final int getCount()
	{
		return iconIds.length;
	}

	@Override
	public final Object getItem(int i)
	{
		return iconIds[i];
	}

	@Override
	public final long getItemId(int i)
	{
		return 0L;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		View view1 = LayoutInflater.from(context).inflate(com.elvalio.mobiledialer.farhad_telecom.call_one.R.layout.multimedia_sharing_grid_item, viewgroup, false);
		ImageButton imagebutton = (ImageButton)view1.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.sharing_icon);
		imagebutton.setImageResource(iconIds[i].intValue());
		imagebutton.setOnClickListener(new ShareItemClickListener(this, i));
		return view1;
	}
}
