/*
 * Fills a row's name and number fields from a contact lookup, caching each result per number in
 * the adapter's names map.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class CallLogNameLoader implements Runnable {
   final CallThroughLogAdapter adapter;
   final String number;
   final CallLogViewHolder holder;

   CallLogNameLoader(CallThroughLogAdapter adapter, String number, CallLogViewHolder holder) {
      this.adapter = adapter;
      this.number = number;
      this.holder = holder;
   }

   @Override
   public final void run() {
      String name;
      // containsKey is used instead of a null check, so a number with no contact is cached as null
      // and not looked up again.
      if(!this.adapter.names.containsKey(this.number)) {
         name = ContactLookup.getContactName(this.adapter.controller.getActivity(), this.number);
         this.adapter.names.put(this.number, name);
      } else {
         name = (String)this.adapter.names.get(this.number);
      }

      // With no contact name, the number moves to the name field and the number field shows the
      // unknown label.
      if(name == null || name.equals("")) {
         this.holder.nameText.setText(this.number);
         this.holder.numberText.setText(this.adapter.controller.getString(R.string.unknown));
      } else {
         this.holder.nameText.setText(name);
         this.holder.numberText.setText(this.number);
      }

   }
}
