/*
 * Key listener for fields that take a dotted IPv4-style address. It lets through only digits and
 * dots and asks for a numeric keyboard with a decimal key. It rejects any edit whose resulting
 * text has a dot-separated part that fails to parse as an int or lies outside 0 to 255.
 * getInstance creates one shared instance on first use.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class IpAddressKeyListener extends NumberKeyListener
{
	/**
	 * Shared instance. It is null until the first getInstance call.
	 */
	private static IpAddressKeyListener instance;
	/**
	 * The base NumberKeyListener filter drops any character outside this set before the range
	 * check runs.
	 */
	private static final char[] DIGITS_AND_DOT = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };
	private char[] acceptedChars = DIGITS_AND_DOT;

	private IpAddressKeyListener()
	{
	}

	public static IpAddressKeyListener getInstance()
	{
		// Creates the instance on first use and returns the same object on every later call.
		return instance != null ? instance : (instance = new IpAddressKeyListener());
	}

	// Rejects an edit that would leave any dot-separated part above 255.
	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// The base filter returns null when the source range is already acceptable. Otherwise it
		// returns the text with disallowed characters removed, and the check below then uses that
		// text from index 0.
		CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
		if (filtered != null)
		{
			source = filtered;
			start = 0;
			end = filtered.length();
		}
		int dotIndex = -1;
		int destLength = dest.length();

		if ((dstart > 0) && (dest.charAt(dstart - 1) == '.'))
			dotIndex = dstart - 1;

		if ((dend < destLength) && (dest.charAt(dend) == '.'))
			dotIndex = dend;

		if (dotIndex == -1)
		{
			for (int k = 0; k < dstart; k++)
				dest.charAt(k);

			for (int k = dend; k < destLength; k++)
				dest.charAt(k);
		}

		for (int k = end - 1; k >= start; k--)
			source.charAt(k);

		String destText = dest.toString();
		// Builds the text the field would hold after the edit and splits it on dots. Example: dest
		// "192.168" with "9" appended gives "192.1689", so the parts are 192 and 1689, and 1689
		// fails. split drops trailing empty parts, and a leading dot yields an empty first part.
		String[] parts = (destText.substring(0, dstart) + source.subSequence(start, end) + destText.substring(dend)).split("\\.");
		for (int k = 0; k < parts.length; k++)
		{
			try
			{
				// Empty parts, for example between two dots, pass. A part too long for an int
				// throws NumberFormatException, which is caught below.
				if ((parts[k].length() != 0) && ((Integer.parseInt(parts[k]) > 255) || (Integer.parseInt(parts[k]) < 0)))
					return "";
			}
			catch (Exception e)
			{
				// Returning an empty string discards the whole inserted text, so the field keeps
				// its previous value.
				return "";
			}
		}
		// Either the base filter's stripped text or null. A null return tells the framework to
		// accept the edit as typed.
		return filtered;
	}
	@Override
	public final int getInputType() {
		// Number class plus the decimal flag, so soft keyboards offer a dot key alongside the
		// digits.
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}
	@Override
	protected final char[] getAcceptedChars() {
		return this.acceptedChars;
	}
}
