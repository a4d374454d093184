package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

public final class ImageCacheConfig {
	/**
	 * The memory limit is in KB (5 MB); the disk limit below is in bytes (10 MB).
	 */
	public int cacheSize = 5 * 1024;
	int diskCacheSize = 10 * 1024 * 1024;
	final File diskCacheDir;
	final String name;

	public ImageCacheConfig(Context context, String dirName) {
		diskCacheDir = new File(context.getCacheDir(), dirName);
		name = dirName;
	}
}
