package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Has only the code constructor, so it cannot be inflated from a layout.
 */
public final class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}
}
