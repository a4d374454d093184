/*
 * Loads the selectable call-through log in the background, storing the cursor and its row count
 * straight into the controller fragment and registering a content observer on that cursor for the
 * call log database URI.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class CallLogControllerLoader extends AsyncCursorLoader {
   final SelectableCallLogFragment controller;

   CallLogControllerLoader(SelectableCallLogFragment controller, Context context) {
      super(context);
      this.controller = controller;
   }

   @Override
   public final Object loadInBackground() {
      return this.queryCursor();
   }

   @Override
   public final Cursor queryCursor() {
      try {
         // The row limit grows with the page, so page 3 asks for 150 rows; on SQLException the
         // field keeps its previous cursor, which is then counted and returned.
         this.controller.cursor = CallLogDatabase.getInstance(getContext()).getCallThroughLogs(this.controller.page * 50);
      } catch (SQLException e) {
         e.printStackTrace();
      }

      if(this.controller.cursor != null) {
         this.controller.cursorCount = this.controller.cursor.getCount();
         this.registerContentObserver(this.controller.cursor, CallLogDatabase.CONTENT_URI);
      }

      return this.controller.cursor;
   }
}
