/*
 * Runs image cache maintenance off the main thread, choosing the loader operation from the first
 * parameter.
 */
package com.elvalio.itelmobiledialer.asyncloading;

public final class ImageCommandTask extends AsyncTask {
	final ImageLoader owner;

	protected ImageCommandTask(ImageLoader loader) {
		owner = loader;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Codes 0 to 3 map to clear, disk cache init, flush and close; any other code does
		// nothing, and the task returns null in every case.
		switch ((Integer) params[0]) {
		case 0:
			owner.clearCacheInternal();
			break;
		case 1:
			owner.initDiskCacheInternal();
			break;
		case 2:
			owner.flushCacheInternal();
			break;
		case 3:
			owner.closeCacheInternal();
			break;
		}
		return null;
	}
}
