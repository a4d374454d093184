package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

/**
 * Holds the bank names and bank codes of a country
 */

final class BankListData {
	
	public String name = "";
	
	public ArrayList bankNames = new ArrayList();
	
	public ArrayList bankCodes = new ArrayList();


}
