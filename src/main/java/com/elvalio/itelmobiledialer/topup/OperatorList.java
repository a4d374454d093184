package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

/**
 * operators and topUpOptions are parallel lists; one index picks an operator and its amounts.
 */
public final class OperatorList {
	public String currency;
	public ArrayList operators = new ArrayList();
	// for each operator, its top-up amount options
	public ArrayList topUpOptions = new ArrayList();
}
