/*
 * Background loader for the call log list: it queries up to page times 50 rows, writes the cursor
 * and its count into the fragment, and registers a content observer for the call log database URI.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class CallLogFragmentLoader extends AsyncCursorLoader {
   final CallLogFragment fragment;

   CallLogFragmentLoader(CallLogFragment fragment, Context context) {
      super(context);
      this.fragment = fragment;
   }

   @Override
   public final Object loadInBackground() {
      return this.queryCursor();
   }

   @Override
   public final Cursor queryCursor() {
      try {
         // With page 2 the limit is 100 rows; if SQLException is thrown the field keeps its
         // earlier cursor, which is then counted and returned again.
         this.fragment.cursor = CallLogDatabase.getInstance(getContext()).getCallLogs(this.fragment.page * 50);
      } catch (SQLException e) {
         e.printStackTrace();
      }

      if(this.fragment.cursor != null) {
         this.fragment.count = this.fragment.cursor.getCount();
         this.registerContentObserver(this.fragment.cursor, CallLogDatabase.CONTENT_URI);
      }

      return this.fragment.cursor;
   }
}
