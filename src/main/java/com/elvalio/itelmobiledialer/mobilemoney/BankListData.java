package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

/**
 * Holds the currency, service types and account types of a country
 */

final class BankListData {
	
	/**
	 * Empty until filled, so readers never get null for the currency.
	 */
	public String currency = "";
	
	/**
	 * Raw lists; callers must cast what they take out.
	 */
	public ArrayList serviceTypes = new ArrayList();
	
	public ArrayList accountTypesByService = new ArrayList();


}
