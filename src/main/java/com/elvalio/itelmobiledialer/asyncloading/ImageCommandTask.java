package com.elvalio.itelmobiledialer.asyncloading;

public final class ImageCommandTask extends AsyncTask {
	final ImageLoader owner;

	protected ImageCommandTask(ImageLoader loader) {
		owner = loader;
	}

	@Override
	protected final Object a(Object[] aobj) {
		switch (((Integer) aobj[0]).intValue()) {
		case 0:
			owner.clearCache();
			break;
		case 1:
			owner.initDiskCache();
			break;
		case 2:
			owner.flushCache();
			break;
		case 3:
			owner.closeCache();
			break;
		}
		return null;
	}
}
