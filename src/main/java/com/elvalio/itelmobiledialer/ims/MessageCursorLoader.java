/*
 * Background loader for a conversation's messages. It loads the group's messages when the activity
 * is in a group chat and has a group id, and the peer's messages otherwise, which includes a group
 * chat with no id yet. It stores the row count on the activity and registers the cursor for
 * changes on the message URI.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class MessageCursorLoader extends AsyncCursorLoader{
    final SendMessageActivity activity;

    MessageCursorLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        return queryCursor();
    }

    @Override
    public final Cursor queryCursor() {
        Cursor cursor = null;
        try {
            if (SendMessageActivity.isGroupChat && SendMessageActivity.groupId != null) {
                // The row limit grows in steps of 50 with the requested count; for example,
                // requestedCount 3 asks for 150 rows.
                cursor = activity.database.getGroupMessages(SendMessageActivity.groupId, activity.requestedCount * 50);
            } else {
                cursor = activity.database.getMessages( SendMessageActivity.peerNumber, activity.requestedCount * 50);
            }
        } catch (SQLException e) {
            // A failed query is only logged: the cursor stays null, rowCount keeps its old value,
            // and null is returned.
            e.printStackTrace();
        }
        if (cursor != null) {
            activity.rowCount = cursor.getCount();
            registerContentObserver(cursor, CallLogDatabase.MESSAGE_URI);
        }
        return cursor;
    }
}
