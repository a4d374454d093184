/*
 * Queries VoIP call logs off the main thread for VoipCallLogFragment. It stores the cursor and its
 * row count straight into the fragment before returning the cursor, and registers the cursor
 * against CallLogDatabase.CONTENT_URI through the base loader.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class CallLogCursorLoader extends AsyncCursorLoader
{
    final VoipCallLogFragment fragment;

    CallLogCursorLoader(VoipCallLogFragment fragment, Context context)
    {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Object loadInBackground()
    {
        return queryCursor();
    }

    @Override
    public final Cursor queryCursor()
    {
        try
        {
            // The row limit grows with the page: page 2 asks for 100 rows, so each load refetches
            // everything up to the current page.
            fragment.cursor = CallLogDatabase.getInstance(getContext()).getVoipCallLogs(
                    fragment.page * 50);
        }catch(SQLException e){
        	// On a SQLException the fragment keeps its previous cursor, which is then counted and
        	// returned.
        	e.printStackTrace();
        }

        if (fragment.cursor != null)
        {
            fragment.cursorCount = fragment.cursor.getCount();
            this.registerContentObserver(
                    fragment.cursor, CallLogDatabase.CONTENT_URI);
        }

        return fragment.cursor;
    }
}
