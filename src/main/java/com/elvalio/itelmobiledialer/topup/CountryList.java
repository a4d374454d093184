package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

/**
 * challenge is prepended to username and password whenever a request is built.
 */
public final class CountryList {
	public String challenge;
	public ArrayList countries = new ArrayList();
}
