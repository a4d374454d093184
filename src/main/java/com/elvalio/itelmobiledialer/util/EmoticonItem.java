package com.elvalio.itelmobiledialer.util;

public final class EmoticonItem {
	public final int drawableId;
	public final String shortcut;
	public final int index;
	public final String code;

	/**
	 * index equals the item's position in EmoticonRegistry.emoticons.
	 */
	EmoticonItem(int drawableId, String shortcut, int index, String code) {
		this.drawableId = drawableId;
		this.shortcut = shortcut;
		this.index = index;
		this.code = code;
	}
}
