/*
 * Sets a row's contact image from a lookup by number, caching each result in the adapter's photos
 * map and falling back to a placeholder.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class CallLogPhotoLoader implements Runnable {
   final CallThroughLogAdapter adapter;
   final String number;
   final CallLogViewHolder holder;

   CallLogPhotoLoader(CallThroughLogAdapter adapter, String number, CallLogViewHolder holder) {
      this.adapter = adapter;
      this.number = number;
      this.holder = holder;
   }

   @Override
   public final void run() {
      Bitmap photo;
      // A missing photo is cached as null, so containsKey keeps it from being looked up again.
      if(!this.adapter.photos.containsKey(this.number)) {
         photo = ContactLookup.getContactPhoto(this.adapter.controller.getActivity(), this.number);
         this.adapter.photos.put(this.number, photo);
      } else {
         photo = (Bitmap)this.adapter.photos.get(this.number);
      }

      // A null photo shows the no-image drawable.
      if(photo == null) {
         this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
      } else {
         this.holder.contactImage.setImageBitmap(photo);
      }

   }
}
