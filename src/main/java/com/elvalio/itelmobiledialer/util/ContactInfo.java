package com.elvalio.itelmobiledialer.util;

/**
 * One Data row as filled by ContactLookup.lookup: DISPLAY_NAME, DATA1, MIMETYPE, DATA2, DATA3.
 */
public final class ContactInfo {
	public String name;
	public String number;
	public String mimeType;
	public String summary;
	public String details;
}
