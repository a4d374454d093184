/*
 * Resolves the contact photo for one call-log row's number and sets the row's image view. It runs
 * as a Runnable that the adapter posts to the fragment's handler. It shares the adapter's photo
 * cache with every other row, so each number's photo is fetched at most once.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class AllCallsPhotoLookupTask implements Runnable
{

    final CallLogCursorAdapter adapter;
    final String number;
    final AllCallsViewHolder holder;

    AllCallsPhotoLookupTask(CallLogCursorAdapter adapter, String number,
    		AllCallsViewHolder holder)
    {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        Bitmap bmImage;
        // A null photo is stored as well, and containsKey still reports it, so a number without a
        // photo skips later lookups.
        if(!adapter.photoCache.containsKey(number))
        {
        	bmImage = ContactLookup.getContactPhoto(adapter.owner.getActivity(), number);
            adapter.photoCache.put(number, bmImage);
        } else {
        	bmImage = (Bitmap)adapter.photoCache.get(number);
        }
        // A missing photo falls back to the phonebook placeholder drawable. Recycled rows
        // therefore never keep an earlier contact's picture.
        if(bmImage == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(bmImage);
        }
    }
}
