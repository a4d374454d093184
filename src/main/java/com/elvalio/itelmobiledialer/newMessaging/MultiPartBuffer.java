package com.elvalio.itelmobiledialer.newMessaging;

import com.elvalio.itelmobiledialer.util.ContactMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the parts of incoming multi-part messages, keyed by the timestamp their parts share,
 * until every part has arrived.
 */
public final class MultiPartBuffer
{
	private ContactMap<Long, MultiPartChunk> store;

	public MultiPartBuffer()
	{
		this.store = new ContactMap<Long, MultiPartChunk>();
	}

	/**
	 * Gets the full content.
	 *
	 * @param initialTime
	 *            the initial time
	 * @return the full content
	 */
	public final String getFullContent(final Long initialTime)
	{
		// The parts are joined in index order whatever order they arrived in; no stored parts give
		// "".
		final List<MultiPartChunk> multiPartChunks = this.store.getValues(initialTime);
		Collections.sort(multiPartChunks);
		final StringBuilder stringBuilder = new StringBuilder();
		if (!multiPartChunks.isEmpty())
		{
			final Iterator<MultiPartChunk> iterator = multiPartChunks.iterator();
			while (iterator.hasNext())
			{
				stringBuilder.append(iterator.next().content);
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Gets the call id of the first stored part, or the default.
	 *
	 * @param defaultValue
	 *            the value returned when no part is stored
	 * @param initialTime
	 *            the initial time
	 * @return the call id of the first stored part, or the default
	 */
	public final String getCallIdOrDefault(final String defaultValue, final long initialTime)
	{
		final List<MultiPartChunk> chunks = this.store.getValues(initialTime);
		if (chunks == null || chunks.size() == 0)
		{
			return defaultValue;
		}
		return chunks.get(0).label;
	}

	/**
	 * Removes the if complete.
	 *
	 * @param initialTime
	 *            the initial time
	 * @param size
	 *            the expected number of parts
	 */
	public final void removeIfComplete(final Long initialTime, final int size)
	{
		// A total of 0 never matches once a part is stored, so such entries are kept.
		if (this.store.getValues(initialTime).size() == size)
		{
			this.store.removeKey(initialTime);
		}
	}

	/**
	 * Adds the part.
	 *
	 * @param initialTime
	 *            the initial time
	 * @param index
	 *            the index
	 * @param content
	 *            the content
	 * @param callId
	 *            the call id
	 */
	public final void addPart(final Long initialTime, final int index, final String content, final String callId)
	{
		// The call id is stored with the chunk so that getCallIdOrDefault can return it for later
		// parts.
		this.store.addValue(initialTime, new MultiPartChunk(this, index, content, callId));
	}
}
