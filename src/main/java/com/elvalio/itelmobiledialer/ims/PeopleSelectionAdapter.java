package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

final class PeopleSelectionAdapter extends CursorAdapter {
    final IMSPeopleSelectionActivity activity;
	ArrayList selectedNumbers=null;

	public PeopleSelectionAdapter(IMSPeopleSelectionActivity activity) {
		super(activity, null, false);
		this.activity=activity;
		selectedNumbers=new ArrayList();
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
	    LayoutInflater inflater = LayoutInflater.from(context);
	    View view=inflater.inflate(R.layout.ims_contact_selection_row, null);
	    PeopleViewHolder holder = new PeopleViewHolder();
	    holder.nameText = (TextView)view.findViewById(R.id.name);
	    holder.stateIcon = (ImageView)view.findViewById(R.id.state);
	    holder.statusText = (TextView)view.findViewById(R.id.status);
	    holder.notificationText = (TextView)view.findViewById(R.id.notification); 
	    holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
	    holder.selectBox = (CheckBox)view.findViewById(R.id.checkBoxSelection);
        view.setTag(holder);
        return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
	    PeopleViewHolder holder = (PeopleViewHolder) view.getTag();
	    int state;

        String number = cursor.getString(cursor
	            .getColumnIndex("number"));
	    state = cursor.getInt(cursor
	            .getColumnIndex("presencestate"));
	    String note = cursor.getString(cursor
	            .getColumnIndex("presencenote"));
	    String name = cursor
	            .getString(cursor.getColumnIndex("name"));
	    if (name != null && !name.equals("")) {
	        holder.nameText.setText(name);
	    } else {
	        holder.nameText.setText(number);
	    }
	    holder.statusText.setText(EmoticonRegistry.parseEmoticons(context,note));
	    if(state==1)
	    {
	    	holder.stateIcon.setBackgroundResource(android.R.drawable.presence_online);
	    }
		else if(state==3)
	    {
	    	holder.stateIcon.setBackgroundResource(android.R.drawable.presence_away);
	    }
		else if(state==2)
	    {
	    	holder.stateIcon.setBackgroundResource(android.R.drawable.presence_busy);
	    }
		else
		{
			holder.stateIcon.setBackgroundResource(android.R.drawable.presence_offline);
		}
	    if (activity.refreshNumbers.contains(number)) {
            activity.imageFetcher.loadImage(number, holder.contactImage, true);
            activity.refreshNumbers.remove(number);
        } else
            activity.imageFetcher.loadImage(number, holder.contactImage, false);
	    int notification = CallLogDatabase.getInstance(activity).getUnreadMessageCount(number);
        String text = String.valueOf(notification);
        if (notification > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(text);
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }
        view.setOnClickListener(new PeopleRowClickListener(this,holder));
        // detach the recycled row's listener so restoring the state does not change the selection
        holder.selectBox.setOnCheckedChangeListener(null);
	    if(selectedNumbers.contains(number))
	    {
	    	holder.selectBox.setChecked(true);
	    }
	    else
	    {
	    	holder.selectBox.setChecked(false);
	    }
	    holder.selectBox.setOnCheckedChangeListener(new PeopleCheckedListener(this,number));
	    
	
	}

    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }

}
