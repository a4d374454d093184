package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

// Leaves the long press to the list, which opens the row's context menu
final class CallLogItemLongClickListener implements View.OnLongClickListener {
   /**
    * The adapter arguments are ignored, so every list gets the same behaviour.
    */
   CallLogItemLongClickListener(CallLogAdapter adapter) {
   }

   CallLogItemLongClickListener(CallThroughLogAdapter adapter) {
   }

   CallLogItemLongClickListener(CallLogCursorAdapter adapter) {
   }

   @Override
   public final boolean onLongClick(View view) {
      return false;
   }
}
