package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

// Loads images off the UI thread into ImageViews, through an ImageCache
public abstract class ImageLoader {
	ImageCache imageCache;
	private Bitmap loadingBitmap;
	boolean exitTasksEarly = false;
	boolean pauseWork = false;
	final Object pauseWorkLock = new Object();
	protected final Resources resources;

	protected ImageLoader(Context context) {
		resources = context.getResources();
	}

	protected abstract Bitmap processBitmap(Object data);

	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		// The memory cache is checked on the calling thread. Only a miss starts a task.
		BitmapDrawable value = imageCache == null ? null : imageCache.getBitmapFromMemCache(String.valueOf(data));
		if (value != null) {
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			ImageLoadTask task = new ImageLoadTask(this, imageView);
			// The placeholder holds the task, so a later request for this view can find it and
			// cancel it.
			imageView.setImageDrawable(new LoadingDrawable(resources, loadingBitmap, task));
			// Runs on the shared thread pool, so several loads can proceed in parallel.
			task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, data);
		}
	}

	/**
	 * Returns false when the view is already loading the same data. A pending load of different
	 * data is cancelled.
	 */
	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		ImageLoadTask task = getLoadTask(imageView);
		if (task != null) {
			if (data.equals(task.request)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	static ImageLoadTask getLoadTask(ImageView imageView) {
		Drawable drawable = imageView == null ? null : imageView.getDrawable();
		// Null once the view shows a finished image or the task has been collected.
		return drawable instanceof LoadingDrawable ? ((LoadingDrawable) drawable).taskRef.get() : null;
	}

	// The placeholder shown while a task loads, which tells the task its view is still wanted
	private static final class LoadingDrawable extends BitmapDrawable {
		final WeakReference<ImageLoadTask> taskRef;

		LoadingDrawable(Resources resources, Bitmap bitmap, ImageLoadTask task) {
			super(resources, bitmap);
			taskRef = new WeakReference<ImageLoadTask>(task);
		}
	}

	public void setLoadingImage(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCacheConfig config) {
		imageCache = ImageCache.findOrCreate(fragmentManager, config);
	}

	protected ImageCache getImageCache() {
		return imageCache;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Exiting early also wakes paused tasks, so they can end.
		setPauseWork(false);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseWorkLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				// Wakes the tasks waiting on this lock once work resumes.
				pauseWorkLock.notifyAll();
			}
		}
	}

	public void initDiskCache() {
		new ImageCommandTask(this).execute(1);
	}

	public void flushCache() {
		new ImageCommandTask(this).execute(2);
	}

	public void closeCache() {
		new ImageCommandTask(this).execute(3);
	}

	void clearCacheInternal() {
		if (imageCache != null) {
			imageCache.clearCache();
		}
	}

	void initDiskCacheInternal() {
		if (imageCache != null) {
			imageCache.initDiskCache();
		}
	}

	void flushCacheInternal() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}

	void closeCacheInternal() {
		if (imageCache != null) {
			imageCache.close();
		}
	}
}
