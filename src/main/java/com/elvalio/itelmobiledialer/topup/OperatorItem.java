package com.elvalio.itelmobiledialer.topup;

/**
 * Code and name pair used for countries, operators and amounts; requests send the code.
 */
public final class OperatorItem {
	private final int code;
	private final String name;

	public OperatorItem(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	// shown by the spinners
	@Override
	public String toString() {
		return name;
	}
}
