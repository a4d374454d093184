/*
 * Loads one bitmap for an ImageView in the background. It waits while the loader is paused, then
 * tries the loader's disk cache and falls back to the loader's own processing. It wraps the result
 * in a drawable and stores it in the cache. The view is held weakly and is updated only if it
 * still maps back to this task, so a view reused for another request does not get this result.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ImageLoadTask extends AsyncTask {
	final ImageLoader owner;
	Object request;
	private final WeakReference<ImageView> viewRef;

	public ImageLoadTask(ImageLoader loader, ImageView imageView) {
		owner = loader;
		viewRef = new WeakReference<ImageView>(imageView);
	}

	private BitmapDrawable loadBitmap(Object... params) {
		BitmapDrawable drawable = null;
		Bitmap bitmap = null;
		request = params[0];
		String key = String.valueOf(request);
		synchronized (owner.pauseWorkLock) {
			// This is a loop rather than a single wait, so a wake-up while the loader is still
			// paused waits again; cancellation ends the wait, and onCancelled wakes the waiters.
			while (owner.pauseWork && !isCancelled()) {
				try {
					owner.pauseWorkLock.wait();
				} catch (InterruptedException e) {
				}
			}

		}

		// Each fetch step is skipped once the task is cancelled, the view has moved to another
		// task or been collected, or the loader has asked tasks to exit early.
		if (owner.imageCache != null && !isCancelled() && getTargetView() != null && !owner.exitTasksEarly) {
			bitmap = owner.imageCache.getBitmapFromDiskCache(key);
		}

		if (bitmap == null && !isCancelled() && getTargetView() != null && !owner.exitTasksEarly) {
			bitmap = owner.processBitmap(params[0]);
		}

		if (bitmap != null) {
			// The drawable class depends on the SDK level; either way the drawable is what gets
			// cached and shown.
			if (SdkVersion.hasHoneycomb()) {
				drawable = new BitmapDrawable(owner.resources, bitmap);
			} else {
				drawable = new CompatBitmapDrawable(owner.resources, bitmap);
			}

			if (owner.imageCache != null) {
				owner.imageCache.addBitmapToCache(key, drawable);
			}
		}
		return drawable;
	}

	private ImageView getTargetView() {
		ImageView imageView = viewRef.get();
		// Returns null when the view is gone or now belongs to a different task, which turns the
		// fetch steps and the final update into no-ops.
		return this == ImageLoader.getLoadTask(imageView) ? imageView : null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadBitmap(params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		BitmapDrawable drawable = (BitmapDrawable) result;
		if (isCancelled() || owner.exitTasksEarly) {
			drawable = null;
		}
		ImageView imageView = getTargetView();
		if (drawable != null && imageView != null) {
			imageView.setImageDrawable(drawable);
		}

	}

	@Override
	protected final void onCancelled(Object result) {
		super.onCancelled(result);
		// Wakes the tasks blocked in the pause wait so that a cancelled one can see isCancelled
		// and leave.
		synchronized (owner.pauseWorkLock) {
			owner.pauseWorkLock.notifyAll();
		}
	}
}
