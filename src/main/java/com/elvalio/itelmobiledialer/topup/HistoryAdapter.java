package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class HistoryAdapter extends BaseAdapter {
    protected Cursor cursor;
    protected HashMap dateHeaders;
    // For each list row, the number of date headers placed before it
    protected ArrayList positions;
    private ArrayList headerFlags;

    public HistoryAdapter(Cursor cursor, String dateColumn) {
        this.cursor = cursor;
        this.dateHeaders = new HashMap();
        this.positions = new ArrayList();
        this.headerFlags = new ArrayList();
        String str = "";
        int i = 0;
        int i2 = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
        if (this.cursor != null && this.cursor.moveToFirst()) {
            while (true) {
                String format = simpleDateFormat.format(new Date(this.cursor.getLong(this.cursor.getColumnIndex(dateColumn))));
                if (!str.equals(format)) {
                    if (format.equals(simpleDateFormat.format(new Date()))) {
                        this.dateHeaders.put(i, "Today");
                    } else if (format.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - 86400000)))) {
                        this.dateHeaders.put(i, "Yesterday");
                    } else {
                        this.dateHeaders.put(i, format);
                    }
                    this.positions.add(Integer.valueOf(i2));
                    this.headerFlags.add(Boolean.valueOf(true));
                    i++;
                    i2++;
                    str = format;
                }
                this.positions.add(Integer.valueOf(i2));
                this.headerFlags.add(Boolean.valueOf(false));
                i++;
                if (!this.cursor.moveToNext()) {
                    break;
                }
            }
        }
    }

    public final void setCursor(Cursor cursor, String dateColumn) {
        this.cursor = cursor;
        this.dateHeaders = new HashMap();
        this.positions = new ArrayList();
        this.headerFlags = new ArrayList();
        String str = "";
        int i = 0;
        int i2 = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat("dd, MMM yyyy");
        if (this.cursor != null && this.cursor.moveToFirst()) {
            while (true) {
                String format = simpleDateFormat.format(new Date(this.cursor.getLong(this.cursor.getColumnIndex(dateColumn))));
                if (!str.equals(format)) {
                    if (format.equals(simpleDateFormat.format(new Date()))) {
                        this.dateHeaders.put(i, "Today");
                    } else if (format.equals(simpleDateFormat.format(new Date(System.currentTimeMillis() - 86400000)))) {
                        this.dateHeaders.put(i, "Yesterday");
                    } else {
                        this.dateHeaders.put(i, format);
                    }
                    this.positions.add(Integer.valueOf(i2));
                    this.headerFlags.add(Boolean.valueOf(true));
                    i++;
                    i2++;
                    str = format;
                }
                this.positions.add(Integer.valueOf(i2));
                this.headerFlags.add(Boolean.valueOf(false));
                i++;
                if (!this.cursor.moveToNext()) {
                    break;
                }
            }
        }
    }

    public int getCount() {
        return this.positions.size();
    }

    public Object getItem(int i) {
        if (this.cursor != null) {
            this.cursor.moveToPosition(i - ((Integer) this.positions.get(i)).intValue());
        }
        return null;
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int i) {
        return ((Boolean) this.headerFlags.get(i)).booleanValue() ? 1 : 0;
    }
}
