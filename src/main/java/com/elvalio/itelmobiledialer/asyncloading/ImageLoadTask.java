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
			while (owner.pauseWork && !b()) {
				try {
					owner.pauseWorkLock.wait();
				} catch (InterruptedException interruptedexception) {
				}
			}

		}

		if (owner.imageCache != null && !b() && getTargetView() != null && !owner.exitTasksEarly) {
			bitmap = owner.imageCache.getBitmapFromMemCache(s);
		}

		if (bitmap == null && !b() && getTargetView() != null && !owner.exitTasksEarly) {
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
	protected final Object a(Object[] aobj) {
		return loadBitmap(aobj);
	}

	@Override
	protected final void a(Object obj) {
		BitmapDrawable bitmapdrawable = (BitmapDrawable) obj;
		if (b() || owner.exitTasksEarly) {
			bitmapdrawable = null;
		}
		ImageView imageview = getTargetView();
		if (bitmapdrawable != null && imageview != null) {
			ImageLoader.displayBitmap(owner, imageview, bitmapdrawable);
		}

	}

	@Override
	protected final void b(Object obj) {
		super.b((BitmapDrawable) obj);
		synchronized (owner.pauseWorkLock) {
			owner.pauseWorkLock.notifyAll();
		}
	}
}
