package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.ProfilePicManager;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

// Loads the profile pictures of phone numbers
public final class AsyncImageLoader extends BaseImageLoader {
	private final Context context;

	public AsyncImageLoader(Context context) {
		// Width and height both use the single size from DeviceUtils.getScaledSizeDp.
		super(context, DeviceUtils.getScaledSizeDp(context));
		this.context = context;
	}

	/**
	 * With forceReload, this number's cached picture is dropped first, so it is fetched again.
	 */
	public void loadImage(String number, ImageView imageView, boolean forceReload) {
		if (forceReload && imageCache != null) {
			imageCache.remove(number);
		}
		loadImage(number, imageView);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		return ProfilePicManager.loadProfilePic(context, String.valueOf(data), imageWidth, imageHeight);
	}
}
