/*
 * Binds call-log cursor rows to list items and drives paging and per-row lookups. newView inflates
 * a row and attaches a holder as its tag. bindView fills that holder from the current cursor row
 * and records the list's scroll position on the owner. It restarts the owner's loader when the
 * last loaded row is bound. It posts name and photo lookups that share this adapter's two caches.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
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

    /**
     * Maps a number string to a contact name, or to null when no name was found; filled by the
     * name lookup task.
     */
    HashMap nameCache;
    /**
     * Maps a number string to a Bitmap, or to null when there is no photo; filled by the photo
     * lookup task.
     */
    HashMap photoCache;
    final CallLogFragment owner;


    public CallLogCursorAdapter(CallLogFragment fragment)
    {
        // Starts with no cursor and no auto-requery flag; rows appear only after the owner swaps
        // in a loaded cursor.
        super(fragment.getActivity(), null, false);
        nameCache = new HashMap();
        photoCache = new HashMap();
        owner = fragment;
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        // Reporting false tells the list that some positions may be disabled, so it checks each
        // item individually.
        return false;
    }

    // true when the row is the first of its day, so a date header goes above it
    private static boolean needsDateHeader(Cursor cursor)
    {
        // The cursor is shared with the caller, so its position is saved to return to after
        // peeking at the previous row.
        int position = cursor.getPosition();
        DateFormat format = new SimpleDateFormat("dd, MMM yyyy");
        String current = format.format(cursor.getLong(cursor.getColumnIndex("date")));
        String previous = "";
        // For the first row, moveToPosition(-1) fails and previous stays empty, which forces a
        // header.
        if(cursor.moveToPosition(position - 1))
        {
            previous = format.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        // The position must be restored, or bindView would go on reading the previous row's
        // columns.
        cursor.moveToPosition(position);
        // Two rows on the same calendar day format to identical strings, so the later one gets no
        // header; a row whose previous row falls on another day, or that has no previous row, gets
        // one.
        if(!previous.equalsIgnoreCase("") && current.equalsIgnoreCase(previous))
        {
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // The row is inflated with no parent, so the layout is built without parent layout params.
        View view = owner.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
        AllCallsViewHolder holder = new AllCallsViewHolder();
        holder.selectBox = (CheckBox)view.findViewById(R.id.item_select);
        holder.logItem = (LinearLayout)view.findViewById(R.id.log_item);
        // This value is recomputed in bindView, because a view built for one row is later recycled
        // for others.
        holder.needsHeader = needsDateHeader(cursor);
        holder.headerText = (TextView)view.findViewById(R.id.header);
        holder.nameText = (TextView)view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView)view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView)view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView)view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
        holder.headerLayout = (LinearLayout)view.findViewById(R.id.header_spec);
        holder.durationText = (TextView)view.findViewById(R.id.pcl_duration);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        if (cursor != null) {
        	AllCallsViewHolder holder = (AllCallsViewHolder) view.getTag();
        	holder.needsHeader = needsDateHeader(cursor);
            // The list's scroll state is saved on every bind so the owner can put the list back
            // where it was after the next page loads.
            owner.firstVisiblePosition = owner.listView.getFirstVisiblePosition();
            View firstChild = owner.listView.getChildAt(0);
            owner.topOffset = (firstChild == null)?0:firstChild.getTop();
        	
            if (owner.editMode) {
            	holder.selectBox.setVisibility(View.VISIBLE);
            }
            else{
            	holder.selectBox.setVisibility(View.GONE);
                holder.selectBox.setChecked(false);
            }
            // Binding the last loaded row while loading is unfinished restarts loader 0 to fetch
            // more rows, which gives the list endless scrolling.
            if(cursor.getPosition() == owner.count - 1 && !owner.loadFinished)
                owner.getLoaderManager().restartLoader(0, null, owner);
            if(holder.needsHeader)
            {
                holder.headerLayout.setVisibility(View.VISIBLE);
                DateFormat format = new SimpleDateFormat("dd, MMM yyyy");
                String header = format.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // The header compares formatted day strings: today's date shows the "today" label,
                // and the date 24 hours ago shows "yesterday".
                if(header.equals(format.format(new Date()))) {
                    header = owner.getString(R.string.today);
                }
                else if(header.equals(format.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                    header = owner.getString(R.string.yesterday);
                }
                holder.headerText.setText(header);
            } else {
            	holder.headerLayout.setVisibility(View.GONE);
            }
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            holder.callId = id;
            // The long id is boxed to Long here, which matches the Long values that the check
            // listener stores.
            if(owner.selectedIds.contains(id))
                holder.selectBox.setChecked(true);
            else
                holder.selectBox.setChecked(false);
            holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
            // Type codes map to icons: 0 outgoing, 1 incoming, 2 missed, 3 the app's call-through
            // icon.
            if(type == 1)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
            else
            if(type == 0)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            else
            if(type == 2)
                holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
            else
            if(type == 3)
                holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);

            // The lookups are posted rather than run inline, so they execute after bindView
            // returns, on the handler's thread.
            owner.handler.post(new AllCallsNameLookupTask(this, number, holder));
            owner.handler.post(new AllCallsPhotoLookupTask(this, number, holder));
            // The duration column must hold a decimal number or parseLong throws. Call-through
            // rows use the full duration format and all others use the short one.
            if(type == 3) {
            	holder.durationText.setText(DeviceUtils.formatDurationFull(Long.parseLong(duration)).toString());
            }
            else {
                holder.durationText.setText(DeviceUtils.formatDurationShort(Long.parseLong(duration)).toString());
            }

            // New listeners are created on every bind so each captures this row's number and
            // holder rather than one from a recycled row.
            holder.logItem.setOnClickListener(new CallLogClickListener(this, number, holder));
            holder.logItem.setOnLongClickListener(new CallLogItemLongClickListener(this));
            holder.selectBox.setOnCheckedChangeListener(new CallLogCheckListener(this));
        }
    	
    }
}
