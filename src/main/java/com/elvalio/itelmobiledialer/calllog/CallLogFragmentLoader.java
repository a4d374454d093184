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
   public final Object d() {
      return this.s();
   }

   @Override
   public final Cursor s() {
      try {
         this.fragment.cursor = CallLogDatabase.getInstance(this.h()).getCallLogs(this.fragment.page * 50);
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
