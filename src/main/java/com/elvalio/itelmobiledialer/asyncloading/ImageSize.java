package com.elvalio.itelmobiledialer.asyncloading;

/**
 * Pixel dimensions that getImageSize reads from an image's header.
 */
public final class ImageSize {
	public int width;
	public int height;
}
