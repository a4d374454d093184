/*
 * Base list adapter that mixes date header rows with cursor records. It scans the cursor once and
 * adds a header wherever the formatted day differs from the previous record. For each row it keeps
 * a header count and a header flag, so subclasses can map a list position back to a cursor row.
 * Headers read "Today", "Yesterday" or the day string and are keyed by list position in
 * dateHeaders. getItem only moves the cursor, so subclasses read the record from it.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.text.format.DateUtils;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class HistoryAdapter extends BaseAdapter {
    protected Cursor cursor;
    /**
     * Maps a header's list position (boxed Integer) to its label. Data positions have no entry.
     */
    protected HashMap dateHeaders;
    // For each list row, the number of date headers placed before it
    protected ArrayList positions;
    /**
     * One flag per list row, true for a header. getItemViewType reads it.
     */
    private ArrayList headerFlags;

    /**
     * Records are grouped only while they are consecutive, so the cursor should be ordered by the
     * date column. A day that comes back after another day gets a second header.
     */
    public HistoryAdapter(Cursor cursor, String dateColumn) {
        this.cursor = cursor;
        this.dateHeaders = new HashMap();
        this.positions = new ArrayList();
        this.headerFlags = new ArrayList();
        String lastDay = "";
        int row = 0;
        int headerCount = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
        // A null or empty cursor leaves all three collections empty, so getCount returns 0.
        if (this.cursor != null && this.cursor.moveToFirst()) {
            while (true) {
                // The date column is read as epoch milliseconds. The day string uses the default
                // locale and time zone.
                String day = simpleDateFormat.format(new Date(this.cursor.getLong(this.cursor.getColumnIndex(dateColumn))));
                if (!lastDay.equals(day)) {
                    if (day.equals(simpleDateFormat.format(new Date()))) {
                        this.dateHeaders.put(row, "Today");
                    } else if (day.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                        this.dateHeaders.put(row, "Yesterday");
                    } else {
                        this.dateHeaders.put(row, day);
                    }
                    // A header stores the count before it adds itself, so it maps to the cursor
                    // row that follows it.
                    this.positions.add(headerCount);
                    this.headerFlags.add(true);
                    row++;
                    headerCount++;
                    lastDay = day;
                }
                this.positions.add(headerCount);
                this.headerFlags.add(false);
                row++;
                if (!this.cursor.moveToNext()) {
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the header layout for a new cursor with the same scan as the constructor. It does
     * not call notifyDataSetChanged itself.
     */
    public final void setCursor(Cursor cursor, String dateColumn) {
        this.cursor = cursor;
        this.dateHeaders = new HashMap();
        this.positions = new ArrayList();
        this.headerFlags = new ArrayList();
        String lastDay = "";
        int row = 0;
        int headerCount = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
        if (this.cursor != null && this.cursor.moveToFirst()) {
            while (true) {
                String day = simpleDateFormat.format(new Date(this.cursor.getLong(this.cursor.getColumnIndex(dateColumn))));
                if (!lastDay.equals(day)) {
                    if (day.equals(simpleDateFormat.format(new Date()))) {
                        this.dateHeaders.put(row, "Today");
                    } else if (day.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                        this.dateHeaders.put(row, "Yesterday");
                    } else {
                        this.dateHeaders.put(row, day);
                    }
                    this.positions.add(headerCount);
                    this.headerFlags.add(true);
                    row++;
                    headerCount++;
                    lastDay = day;
                }
                this.positions.add(headerCount);
                this.headerFlags.add(false);
                row++;
                if (!this.cursor.moveToNext()) {
                    break;
                }
            }
        }
    }

    public int getCount() {
        return this.positions.size();
    }

    public Object getItem(int position) {
        if (this.cursor != null) {
            // Example: days A, A, B give positions [0,1,1,1,2]. Position 4 moves to cursor row
            // 4-2=2, and header position 3 moves to row 3-1=2, the first B record.
            this.cursor.moveToPosition(position - ((Integer) this.positions.get(position)).intValue());
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        return ((Boolean) this.headerFlags.get(position)).booleanValue() ? 1 : 0;
    }
}
