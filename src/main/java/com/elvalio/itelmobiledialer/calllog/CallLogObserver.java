/*
 * Reacts to call log changes after a call-through by reading the newest system call log entry.
 * When that entry is an outgoing call and DialerService reports a call-through in progress, it
 * copies the call's duration into the pending CallLogEntry, saves that entry in the app's call log
 * database, and writes a matching outgoing row back into the system call log. The in-progress flag
 * is then cleared so later changes record nothing, and callAllowed is set to true after every
 * change, whatever the outcome.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.CallLogEntry;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ContactLookup;

public final class CallLogObserver extends ContentObserver {
   private Context context;
   private CallLogEntry entry;

   public CallLogObserver(Handler handler, Context context, CallLogEntry entry) {
      super(handler);
      this.context = context;
      this.entry = entry;
   }

   @Override
   public final void onChange(boolean selfChange) {
      super.onChange(selfChange);

      try {
         // All columns sorted newest first, so moveToFirst lands on the most recent call.
         Cursor cursor = this.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
         if(cursor != null) {
            if(cursor.moveToFirst()) {
               // Only an outgoing call finishing a call-through is recorded
               if(Integer.parseInt(cursor.getString(cursor.getColumnIndex("type"))) == CallLog.Calls.OUTGOING_TYPE) {
                  cursor.getString(cursor.getColumnIndex("number"));
                  long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                  // Without this flag, an outgoing call seen here is not recorded.
                  if(DialerService.callThroughInProgress) {
                     this.entry.duration = duration;
                     // The entry passed in at construction is reused, and each recorded change
                     // overwrites its duration.
                     CallLogDatabase.getInstance(this.context).addCallLog(this.entry);
                     ContactLookup.refreshCallLog(this.context);
                     String number = this.entry.number;
                     long loggedDuration = this.entry.duration;
                     ContentResolver resolver = this.context.getContentResolver();

                     try {
                        // The row gets the current time rather than the system entry's date, is
                        // typed outgoing and marked new, and has an empty name and label; an
                        // insert failure is printed and does not stop the flag reset.
                        ContentValues values = new ContentValues();
                        values.put("number", number);
                        values.put("date", System.currentTimeMillis());
                        values.put("duration", loggedDuration);
                        values.put("type", (short)CallLog.Calls.OUTGOING_TYPE);
                        values.put("new", 1);
                        values.put("name", "");
                        values.put("numbertype", 0);
                        values.put("numberlabel", "");
                        Log.d("Jdoe", "Inserting call log placeholder for " + number);
                        resolver.insert(CallLog.Calls.CONTENT_URI, values);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     DialerService.callThroughInProgress = false;
                  }
               }
            }

            cursor.close();
         }
      } catch (Exception e) {
         // Failures while reading the call log are ignored
      }

      // Reached even when reading or parsing throws, because the outer catch swallows the
      // exception.
      DialerService.callAllowed = true;
   }
}
