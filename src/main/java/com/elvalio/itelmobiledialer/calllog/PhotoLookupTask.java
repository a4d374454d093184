/*
 * Sets a call log row's contact picture for one number. Each lookup result is cached per number in
 * the adapter, including a missing photo.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class PhotoLookupTask implements Runnable {
	final CallLogAdapter adapter;
	final String number;
	final CallLogItemTag holder;

	PhotoLookupTask(CallLogAdapter adapter, String number, CallLogItemTag holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void run() {
		final Bitmap bitmap;
		if (!adapter.photoCache.containsKey(number)) {
			bitmap = ContactLookup.getContactPhoto(adapter.fragment
					.getActivity(), number);
			adapter.photoCache.put(number, bitmap);
		} else {
			bitmap = (Bitmap) adapter.photoCache.get(number);
		}
		// A null bitmap, whether new or cached, shows the no-image placeholder, so a reused row
		// does not keep another contact's photo.
		if (bitmap == null) {
			holder.contactImage
					.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(bitmap);
		}
	}
}
