package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

// Memory cache of decoded bitmaps over a directory of compressed ones
final class ImageCache {
	private final LruCache<String, BitmapDrawable> memoryCache;
	private final File diskCacheDir;
	private final int diskCacheSize;
	private boolean diskCacheOpen = false;

	private ImageCache(ImageCacheConfig config) {
		diskCacheDir = config.diskCacheDir;
		diskCacheSize = config.diskCacheSize;
		memoryCache = new LruCache<String, BitmapDrawable>(config.cacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				Bitmap bitmap = value.getBitmap();
				// Entries are sized in kilobytes, at least 1, so the cache limit is in KB. For
				// example, a 100x100 ARGB_8888 bitmap counts as 39.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	// The cache outlives the activity's configuration changes in a retained fragment
	static ImageCache findOrCreate(FragmentManager fragmentManager, ImageCacheConfig config) {
		String tag = "ImageCache_" + config.name;
		RetainFragment holder = (RetainFragment) fragmentManager.findFragmentByTag(tag);
		if (holder == null) {
			holder = new RetainFragment();
			fragmentManager.beginTransaction().add(holder, tag).commitAllowingStateLoss();
		}
		// A holder that exists but has no cache yet gets a fresh one built from this config.
		if (holder.cache == null) {
			holder.cache = new ImageCache(config);
		}
		return holder.cache;
	}

	public static final class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this fragment, and with it the cache, across the activity's recreation.
			setRetainInstance(true);
		}
	}

	BitmapDrawable getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	void addBitmapToCache(String key, BitmapDrawable value) {
		// The memory copy is stored even while the disk cache is closed. An existing disk file is
		// never overwritten.
		memoryCache.put(key, value);
		synchronized (this) {
			File file = diskFile(key);
			if (!diskCacheOpen || file.exists()) {
				return;
			}
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// Stored as JPEG at quality 70, so transparency does not survive a reload from
				// disk.
				value.getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, out);
			} catch (IOException e) {
				Log.e("ImageCache", "addBitmapToCache " + e);
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	synchronized Bitmap getBitmapFromDiskCache(String key) {
		File file = diskFile(key);
		return diskCacheOpen && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	synchronized void remove(String key) {
		memoryCache.remove(key);
		diskFile(key).delete();
	}

	synchronized void initDiskCache() {
		// Disk reads and writes stay disabled until the directory exists or can be created.
		diskCacheOpen = diskCacheDir.isDirectory() || diskCacheDir.mkdirs();
	}

	synchronized void clearCache() {
		memoryCache.evictAll();
		File[] files = diskCacheDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	// Deletes the least recently written files beyond the disk cache's size
	synchronized void flush() {
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		// Newest first, so the running total crosses the limit on the oldest files.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long total = 0;
		for (File file : files) {
			total += file.length();
			// Once the total passes the limit, this file and every older one are deleted. For
			// example, with a 10 MB limit and files of 6, 3 and 4 MB (newest first), the 4 MB file
			// goes.
			if (total > diskCacheSize) {
				file.delete();
			}
		}
	}

	synchronized void close() {
		// Trims the disk cache before closing. Afterwards, disk reads and writes are skipped.
		flush();
		diskCacheOpen = false;
	}

	private File diskFile(String key) {
		// File names come from the key's hashCode, so keys with equal hashes share one file.
		return new File(diskCacheDir, Integer.toHexString(key.hashCode()));
	}
}
