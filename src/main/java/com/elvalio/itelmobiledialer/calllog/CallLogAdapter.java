/*
 * Binds VoIP call log cursor rows to list items for VoipCallLogFragment, reading and writing that
 * fragment's fields directly. newView inflates a row and caches its child views in a
 * CallLogItemTag. bindView then fills the row: it shows a date header when the row's day differs
 * from the row above, toggles the checkbox for selection mode, and restarts the loader at the last
 * loaded row to pull the next page. Contact name and photo are filled later by tasks posted to the
 * fragment's handler, which share this adapter's per-number caches.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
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

final class CallLogAdapter extends CursorAdapter
{
    final VoipCallLogFragment fragment;
    /**
     * Caches keyed by phone number, filled by NameLookupTask and PhotoLookupTask. A null result is
     * stored too, so a missing contact is looked up only once.
     */
    HashMap nameCache = new HashMap();
    HashMap photoCache = new HashMap();

    public CallLogAdapter(VoipCallLogFragment fragment)
    {
        // Starts with no cursor and no auto-requery; the loader swaps cursors in later.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    // True when the row's date differs from the previous row's date
    private static boolean isNewDateHeader(Cursor cursor)
    {
        int pos = cursor.getPosition();
        DateFormat format = new SimpleDateFormat("dd, MMM yyyy");

        String current = format.format(cursor.getLong(cursor
                .getColumnIndex("date")));
        String previous = "";

        boolean rv = false;

        // Steps back one row to read its date. At position 0 the move to -1 fails, previous stays
        // empty, and the first row always gets a header. Example: two rows dated the 3rd share one
        // header, and a following row dated the 2nd starts a new one.
        if (cursor.moveToPosition(pos - 1))
        {
            previous = format.format(cursor.getLong(cursor
                    .getColumnIndex("date")));
        }

        // Restores the cursor position so the caller keeps reading the current row.
        cursor.moveToPosition(pos);

        if (previous.equalsIgnoreCase(""))
        {
            rv = true;
        } else if (!current.equalsIgnoreCase(previous))
        {
            rv = true;
        }

        return rv;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        CallLogItemTag holder = new CallLogItemTag();

        LayoutInflater inflater = fragment.getLayoutInflater(VoipCallLogFragment.savedState);
        View view = inflater
                .inflate(R.layout.calllog_items, null);

        holder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
        holder.logItem = (LinearLayout) view.findViewById(R.id.log_item);
        // Recomputed in bindView because a view is reused for other rows.
        holder.showHeader = isNewDateHeader(cursor);
        holder.headerText = (TextView) view.findViewById(R.id.header);
        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header_spec);
        holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);

        view.setTag(holder);

        return view;
    }

    @Override
    public final void bindView(View view, Context context, final Cursor cursor)
    {
        if (cursor == null)
        {
            return;
        }
        final CallLogItemTag holder = (CallLogItemTag) view.getTag();
        holder.showHeader = isNewDateHeader(cursor);

        // Records the list's scroll position so the fragment can restore it after the loader
        // reloads with a larger page.
        fragment.firstVisiblePosition = fragment.listView
                .getFirstVisiblePosition();
        View topView = fragment.listView.getChildAt(0);
        fragment.topOffset = topView == null ? 0
                : topView.getTop();

        if (fragment.inSelectionMode)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else
        {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }

        // Reaching the last loaded row restarts the loader to fetch the next page
        if ((cursor.getPosition() == fragment.cursorCount - 1)
                && !fragment.cursorUnchanged)
        {
            // Skipped when the fragment's cursorUnchanged flag is set; loader id 0 matches the one
            // started by FragmentLoaderStartTask.
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }

        if (holder.showHeader)
        {
            holder.headerLayout.setVisibility(View.VISIBLE);
            DateFormat format = new SimpleDateFormat("dd, MMM yyyy");

            String header = format
                    .format(new Date(cursor
                            .getLong(cursor
                                    .getColumnIndex("date"))));

            String currentDate = format.format(new Date());
            // Yesterday is now minus 86,400,000 ms. Both strings use the header's day format, so a
            // match replaces the date with the localized today or yesterday label.
            String yesterday = format.format(new Date(System
                    .currentTimeMillis() - 1000 * 60 * 60 * 24));

            if (header.equals(currentDate))
            {
                header = fragment.getString(R.string.today);
            } else if (header.equals(yesterday))
            {
                header = fragment.getString(R.string.yesterday);
            }

            holder.headerText.setText(header);
        } else
        {
            holder.headerLayout.setVisibility(View.GONE);
        }

        final String number = cursor
                .getString(cursor
                        .getColumnIndex("number"));
        final String durationString = cursor
                .getString(cursor
                        .getColumnIndex("duration"));

        final int type = cursor
                .getInt(cursor
                        .getColumnIndex("type"));
        final long time = cursor
                .getLong(cursor
                        .getColumnIndex("date"));
        holder.id = cursor
                .getLong(cursor
                        .getColumnIndex("_id"));

        if (fragment.selectedIds.contains(holder.id))
        {
            holder.checkBox.setChecked(true);
        } else
        {
            holder.checkBox.setChecked(false);
        }

        java.text.DateFormat formatter = DateFormat
                .getTimeInstance(DateFormat.SHORT);

        holder.timeText.setText(formatter.format(new Date(time)));

        // Type 1 is incoming, 0 outgoing and 2 missed; any other value leaves whatever icon the
        // reused view already had.
        if (type == 1)
        {
            holder.typeIcon
                    .setBackgroundResource(android.R.drawable.sym_call_incoming);
        } else if (type == 0)
        {
            holder.typeIcon
                    .setBackgroundResource(android.R.drawable.sym_call_outgoing);
        } else if (type == 2)
        {
            holder.typeIcon
                    .setBackgroundResource(android.R.drawable.sym_call_missed);
        }

        // The lookups are posted rather than run inline, so binding returns first; each task
        // writes into this holder when it runs.
        fragment.handler.post(new NameLookupTask(this,
                number, holder));

        fragment.handler.post(new PhotoLookupTask(this,
                number, holder));

        // A null or non-numeric duration string makes parseLong throw NumberFormatException.
        long duration = Long
                .parseLong(durationString);

        holder.durationText.setText(DeviceUtils
                .formatDurationShort(duration).toString());

        // Listeners are recreated on each bind so that they capture this row's number and holder.
        holder.logItem
                .setOnClickListener(new CallerClickListener(this, number, holder));
        holder.logItem.setOnLongClickListener(new CallLogItemLongClickListener(this));

        /* about checkbox */
        holder.checkBox.setOnCheckedChangeListener(new CallLogAdapterCheckListener(this));
    }

    /**
     * Tells ListView that rows may be disabled, so it asks isEnabled for each position.
     */
    @Override
    public final boolean areAllItemsEnabled()
    {
        return false;
    }
}
