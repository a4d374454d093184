/*
 * Opens the dialer of the RootActivity that is the parent of the controller's activity, prefilled
 * with the row's number.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

final class CallLogItemClickListener implements View.OnClickListener {
   final CallThroughLogAdapter adapter;
   final String number;
   final CallLogViewHolder holder;

   CallLogItemClickListener(CallThroughLogAdapter adapter, String number, CallLogViewHolder holder) {
      this.adapter = adapter;
      this.number = number;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      // For a number stored as "unknown", the text shown in the name field is dialed instead; with
      // no contact name, CallLogNameLoader puts the number itself there.
      if(this.number.equalsIgnoreCase("unknown")) {
         ((RootActivity)this.adapter.controller.getActivity().getParent()).openDialerWith(this.holder.nameText.getText().toString());
      } else {
         ((RootActivity)this.adapter.controller.getActivity().getParent()).openDialerWith(this.number);
      }

   }
}
