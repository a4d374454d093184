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
	public EmoticonAdapter(EmoticonPadFragment host, ArrayList _items) {
		super();
		this.host = host;
		items = _items;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int i) {
		return getEmoticon(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {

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

		EmoticonItem emoticonitem = getEmoticon(i);

		holder.icon.setImageResource(emoticonitem.drawableId);
		holder.label.setText(emoticonitem.shortcut);

		view.setOnClickListener(new EmoticonItemClickListener(this, emoticonitem));

		return view;
	}

	private EmoticonItem getEmoticon(int i) {
		return (EmoticonItem) items.get(i);
	}

	private ArrayList items;
	final EmoticonPadFragment host;
	
	private static class ViewHolder
    {
        public TextView label;
        public ImageView icon;
    }
}
