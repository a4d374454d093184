package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class PeopleCursorLoader extends AsyncCursorLoader {
    final IMSPeopleSelectionActivity activity;

    PeopleCursorLoader(IMSPeopleSelectionActivity owner, Context context)
    {
        super(context);
        activity = owner;
    }

    @Override
    public final Object loadInBackground() {
        return queryCursor();
    }

    @Override
    public final Cursor queryCursor() {
        Cursor result = null;
        try {
            if(activity.showOnlyGroupMembers)
            {
                result = activity.database.getContactsByNumbers(activity.filter.split(","));
            }
            else
            {
                if(activity.filter!=null)
                {
                    result = activity.database.queryByFilter(activity.filter); 
                }
                else
                    result = activity.database.queryAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (result != null) {
            result.getCount();
            registerContentObserver(result, CallLogDatabase.CONTENT_URI);
        }
        return result;
    }
}
