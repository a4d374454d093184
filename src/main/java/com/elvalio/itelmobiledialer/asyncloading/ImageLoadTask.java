package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ImageLoadTask extends AsyncTask {
	final ImageLoader owner;
	Object request;
	private final WeakReference viewRef;

	public ImageLoadTask(ImageLoader loader, ImageView imageview) {
		owner = loader;
		viewRef = new WeakReference(imageview);
	}

	private BitmapDrawable loadBitmap(Object... aobj) {
		BitmapDrawable bitmapdrawable = null;
		Bitmap bitmap = null;
		request = aobj[0];
		String s = String.valueOf(request);
		synchronized (owner.pauseWorkLock) {
			while (owner.pauseWork && !isCancelled()) {
				try {
					owner.pauseWorkLock.wait();
				} catch (InterruptedException interruptedexception) {
				}
			}

		}

		if (owner.imageCache != null && !isCancelled() && getTargetView() != null && !owner.exitTasksEarly) {
			bitmap = owner.imageCache.getBitmapFromDiskCache(s);
		}

		if (bitmap == null && !isCancelled() && getTargetView() != null && !owner.exitTasksEarly) {
			bitmap = owner.processBitmap(aobj[0]);
		}

		if (bitmap != null) {
			if (SdkVersion.hasHoneycomb()) {
				bitmapdrawable = new BitmapDrawable(owner.resources, bitmap);
			} else {
				bitmapdrawable = new CompatBitmapDrawable(owner.resources, bitmap);
			}

			if (owner.imageCache != null) {
				owner.imageCache.addBitmapToCache(s, bitmapdrawable);
			}
		}
		return bitmapdrawable;
	}

	private ImageView getTargetView() {
		ImageView imageview = (ImageView) viewRef.get();
		return this == ImageLoader.getLoadTask(imageview) ? imageview : null;
	}

	@Override
	protected final Object doInBackground(Object[] aobj) {
		return loadBitmap(aobj);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		BitmapDrawable bitmapdrawable = (BitmapDrawable) obj;
		if (isCancelled() || owner.exitTasksEarly) {
			bitmapdrawable = null;
		}
		ImageView imageview = getTargetView();
		if (bitmapdrawable != null && imageview != null) {
			imageview.setImageDrawable(bitmapdrawable);
		}

	}

	@Override
	protected final void onCancelled(Object obj) {
		super.onCancelled((BitmapDrawable) obj);
		synchronized (owner.pauseWorkLock) {
			owner.pauseWorkLock.notifyAll();
		}
	}
}
