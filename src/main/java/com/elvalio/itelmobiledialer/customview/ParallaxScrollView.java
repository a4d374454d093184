package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

// Scrolls its image at half the speed of the content
public class ParallaxScrollView extends ScrollView {
	private ImageView imageView;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		if (imageView != null) {
			// Half the scroll offset moves the image down, so it lags: a scroll of 200 shifts it
			// by 100.
			imageView.setTranslationY(top / 2f);
		}
	}
}
