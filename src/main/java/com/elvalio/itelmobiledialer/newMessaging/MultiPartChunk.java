package com.elvalio.itelmobiledialer.newMessaging;

final class MultiPartChunk implements Comparable
{
	String            content;
	String            label;
	final MultiPartBuffer owner;
	int               index;

	/**
	 * Instantiates a new multi part chunk.
	 *
	 * @param owner
	 *            the buffer holding the chunk
	 * @param index
	 *            the index
	 * @param content
	 *            the content
	 * @param label
	 *            the call id
	 */
	MultiPartChunk(final MultiPartBuffer owner, final int index, final String content, final String label)
	{
		this.owner = owner;
		this.index = index;
		this.content = content;
		this.label = label;
	}

	/**
	 * Orders by index ascending; for example, 1 against 3 gives -2. Comparing with anything but a
	 * chunk throws ClassCastException.
	 */
	@Override
	public final int compareTo(final Object o)
	{
		return this.index - ((MultiPartChunk) o).index;
	}
}
