/*
 * Produces the bitmaps for the base loader. With media type 0 it decodes a sampled image from a
 * file path, and with 1 it creates a micro video thumbnail.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public final class ThumbnailLoader extends BaseImageLoader {

	private int mediaType = 0;

	public ThumbnailLoader(Context context, int targetSize) {
		super(context, targetSize);
	}

	@Override
	protected final Bitmap processBitmap(Object data) {
		Bitmap bitmap = null;
		// The data object becomes a path through String.valueOf; any other media type yields null.
		if (mediaType == 0) {
			bitmap = decodeSampledBitmapFromFile(String.valueOf(data), imageWidth, imageHeight, getImageCache());
		} else if (mediaType == 1) {
			bitmap = ThumbnailUtils.createVideoThumbnail(String.valueOf(data), MediaStore.Video.Thumbnails.MICRO_KIND);
		}
		return bitmap;
	}
}
