package com.elvalio.itelmobiledialer.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Arrays;
import java.util.TreeSet;

public final class CountryCodes {
	/**
	 * Sorted, so the order is stable by ISO code. dialingCodes[i] and flagResources[i] always
	 * belong to isoCodes[i].
	 */
	private static final String[] isoCodes = new TreeSet<String>(PhoneNumberUtil.getInstance().getSupportedRegions())
			.toArray(new String[0]);
	public static final String[] dialingCodes = new String[isoCodes.length];
	// no flag images are shipped: every country shows the same globe icon
	public static final int[] flagResources = new int[isoCodes.length];

	static {
		for (int i = 0; i < isoCodes.length; i++) {
			dialingCodes[i] = Integer.toString(PhoneNumberUtil.getInstance().getCountryCodeForRegion(isoCodes[i]));
		}
		Arrays.fill(flagResources, android.R.drawable.ic_menu_mapmode);
	}

	public static int indexOfIso(String iso) {
		for (int i = 0; i < isoCodes.length; i++) {
			// Case-insensitive. An unknown region gives -1.
			if (isoCodes[i].equalsIgnoreCase(iso)) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfCountryCode(String code) {
		// Several regions share a code, for example "1". This returns the lowest index, or -1.
		return Arrays.asList(dialingCodes).indexOf(code);
	}
}
