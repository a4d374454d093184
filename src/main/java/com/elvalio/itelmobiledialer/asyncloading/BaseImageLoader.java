package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

// An ImageLoader that decodes images scaled down to a target size
public abstract class BaseImageLoader extends ImageLoader {
	protected int imageWidth;
	protected int imageHeight;

	public BaseImageLoader(Context context, int imageSize) {
		super(context);
		imageWidth = imageSize;
		imageHeight = imageSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions. The second pass decodes pixels at the chosen
		// sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Picks the largest power of two that keeps both sides at or above the request. For example,
	 * 1000x800 requested at 200x200 gives 4, decoding at 250x200.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static ImageSize getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		ImageSize size = new ImageSize();
		size.width = options.outWidth;
		size.height = options.outHeight;
		return size;
	}

	/**
	 * Rounds to the nearest pixel; for example, 48dp at density 1.5 is 72px.
	 */
	public static int dpToPx(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
