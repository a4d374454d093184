package com.elvalio.common.res;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Exposes the generated string resource ids as instance fields.
 */
public final class StringIds {
	public final int app_name = R.string.app_name;
	public final int copyright_text = R.string.copyright_text;
	public final int facebook_page_link = R.string.facebook_page_link;
	public final int twitter_page_link = R.string.twitter_page_link;
}
