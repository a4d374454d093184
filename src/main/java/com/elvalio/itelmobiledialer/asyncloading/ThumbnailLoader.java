package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public final class ThumbnailLoader extends BaseImageLoader {

	private int mediaType = 0;

	public ThumbnailLoader(Context context, int targetSize) {
		super(context, targetSize);
	}

	@Override
	protected final Bitmap processBitmap(Object obj) {
		Bitmap b = null;
		if (mediaType == 0) {
			b = decodeSampledBitmapFromFile(String.valueOf(obj), imageWidth, imageHeight, getImageCache());
		} else if (mediaType == 1) {
			b = ThumbnailUtils.createVideoThumbnail(String.valueOf(obj), 3);
		}
		return b;
	}
}
