package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.support.v4.widget.CursorAdapter;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogCursorAdapter extends CursorAdapter
{

    HashMap nameCache;
    HashMap photoCache;
    final CallLogFragment owner;


    public CallLogCursorAdapter(CallLogFragment fragment)
    {
        super(fragment.getActivity(), null, false);
        nameCache = new HashMap();
        photoCache = new HashMap();
        owner = fragment;
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        return false;
    }

    // true when the row is the first of its day, so a date header goes above it
    private static boolean needsDateHeader(Cursor cursor)
    {
        int i = cursor.getPosition();
        DateFormat dateformat = new SimpleDateFormat("dd, MMM yyyy");
        String current = dateformat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previous = "";
        if(cursor.moveToPosition(i - 1))
        {
            previous = dateformat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }
        cursor.moveToPosition(i);
        if(!previous.equalsIgnoreCase("") && current.equalsIgnoreCase(previous))
        {
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        new AllCallsViewHolder();
        View view = owner.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
        AllCallsViewHolder calllogviewholder2 = new AllCallsViewHolder();
        calllogviewholder2.selectBox = (CheckBox)view.findViewById(R.id.item_select);
        calllogviewholder2.logItem = (LinearLayout)view.findViewById(R.id.log_item);
        calllogviewholder2.needsHeader = needsDateHeader(cursor);
        calllogviewholder2.headerText = (TextView)view.findViewById(R.id.header);
        calllogviewholder2.nameText = (TextView)view.findViewById(R.id.pcl_name);
        calllogviewholder2.typeIcon = (ImageView)view.findViewById(R.id.pcl_type);
        calllogviewholder2.numberText = (TextView)view.findViewById(R.id.pcl_number);
        calllogviewholder2.timeText = (TextView)view.findViewById(R.id.pcl_time);
        calllogviewholder2.contactImage = (ImageView)view.findViewById(R.id.contact_image);
        calllogviewholder2.headerLayout = (LinearLayout)view.findViewById(R.id.header_spec);
        calllogviewholder2.durationText = (TextView)view.findViewById(R.id.pcl_duration);
        view.setTag(calllogviewholder2);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        if (cursor != null) {
        	AllCallsViewHolder holder = (AllCallsViewHolder) view.getTag();
        	holder.needsHeader = needsDateHeader(cursor);
            owner.firstVisiblePosition = owner.listView.getFirstVisiblePosition();
            View v = owner.listView.getChildAt(0);
            owner.topOffset = (v == null)?0:v.getTop();
        	
            if (owner.editMode) {
            	holder.selectBox.setVisibility(View.VISIBLE);
            }
            else{
            	holder.selectBox.setVisibility(View.GONE);
                holder.selectBox.setChecked(false);
            }
            if(cursor.getPosition() == owner.count - 1 && !owner.loadFinished)
                owner.getLoaderManager().restartLoader(0, null, owner);
            if(holder.needsHeader)
            {
                holder.headerLayout.setVisibility(View.VISIBLE);
                DateFormat dateformat = new SimpleDateFormat("dd, MMM yyyy");
                String header = dateformat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                if(header.equals(dateformat.format(new Date()))) {
                    header = owner.getString(R.string.today);
                }
                else if(header.equals(dateformat.format(new Date(System.currentTimeMillis() - 86400000L)))) {
                    header = owner.getString(R.string.yesterday);
                }
                holder.headerText.setText(header);
            } else {
            	holder.headerLayout.setVisibility(View.GONE);
            }
            String s2 = cursor.getString(cursor.getColumnIndex("number"));
            String s1 = cursor.getString(cursor.getColumnIndex("duration"));
            int i = cursor.getInt(cursor.getColumnIndex("type"));
            long l = cursor.getLong(cursor.getColumnIndex("date"));
            long l1 = cursor.getLong(cursor.getColumnIndex("_id"));
            holder.callId = l1;
            if(owner.selectedIds.contains(Long.valueOf(l1)))
                holder.selectBox.setChecked(true);
            else
                holder.selectBox.setChecked(false);
            holder.timeText.setText(DateFormat.getTimeInstance(3).format(new Date(l)));
            if(i == 1)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
            else
            if(i == 0)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            else
            if(i == 2)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
            else
            if(i == 3)
                holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);

            owner.handler.post(new AllCallsNameLookupTask(this, s2, holder));
            owner.handler.post(new AllCallsPhotoLookupTask(this, s2, holder));
            if(i == 3) {
            	holder.durationText.setText(DeviceUtils.formatDurationFull(Long.parseLong(s1)).toString());
            }
            else {
                holder.durationText.setText(DeviceUtils.formatDurationShort(Long.parseLong(s1)).toString());
            }

            holder.logItem.setOnClickListener(new CallLogClickListener(this, s2, holder));
            holder.logItem.setOnLongClickListener(new CallLogItemLongClickListener(this));
            holder.selectBox.setOnCheckedChangeListener(new CallLogCheckListener(this));
        }
    	
    }
}
