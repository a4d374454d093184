package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Adds nothing to BitmapDrawable; the constructor only passes its arguments on.
 */
public final class CompatBitmapDrawable extends BitmapDrawable {

	public CompatBitmapDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
	}
}
