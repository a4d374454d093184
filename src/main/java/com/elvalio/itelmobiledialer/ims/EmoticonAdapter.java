package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public final class EmoticonAdapter extends BaseAdapter {
	public EmoticonAdapter(EmoticonPadFragment host, ArrayList items) {
		super();
		this.host = host;
		this.items = items;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return getEmoticon(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		if (view == null) {
			view = host.getActivity().getLayoutInflater()
					.inflate(R.layout.emoticons_layout, null);

			holder = new ViewHolder();
			holder.label = (TextView) view
					.findViewById(R.id.emo_shortcut);
			holder.icon = (ImageView) view.findViewById(R.id.emo_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		EmoticonItem emoticon = getEmoticon(position);

		holder.icon.setImageResource(emoticon.drawableId);
		holder.label.setText(emoticon.shortcut);

		// A new listener is set on every bind because a recycled row may have shown a different
		// emoticon before.
		view.setOnClickListener(new EmoticonItemClickListener(this, emoticon));

		return view;
	}

	/**
	 * Items are held untyped, so any element that is not an EmoticonItem fails here with a
	 * ClassCastException.
	 */
	private EmoticonItem getEmoticon(int position) {
		return (EmoticonItem) items.get(position);
	}

	private ArrayList items;
	final EmoticonPadFragment host;
	
	private static class ViewHolder
    {
        public TextView label;
        public ImageView icon;
    }
}
