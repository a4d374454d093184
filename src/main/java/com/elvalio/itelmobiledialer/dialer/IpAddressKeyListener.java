package com.elvalio.itelmobiledialer.dialer;

import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class IpAddressKeyListener extends NumberKeyListener
{
	private static IpAddressKeyListener instance;
	private static final char[] DIGITS_AND_DOT = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };
	private char[] acceptedChars = DIGITS_AND_DOT;

	private IpAddressKeyListener()
	{
	}

	public static IpAddressKeyListener getInstance()
	{
		return instance != null ? instance : (instance = new IpAddressKeyListener());
	}

	// Rejects an edit that would leave any dot-separated part above 255.
	@Override
	public final CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4)
	{
		CharSequence localCharSequence = super.filter(paramCharSequence, paramInt1, paramInt2, paramSpanned, paramInt3, paramInt4);
		if (localCharSequence != null)
		{
			paramCharSequence = localCharSequence;
			paramInt1 = 0;
			paramInt2 = localCharSequence.length();
		}
		int i = -1;
		int j = paramSpanned.length();

		if ((paramInt3 > 0) && (paramSpanned.charAt(paramInt3 - 1) == '.'))
			i = paramInt3 - 1;

		if ((paramInt4 < j) && (paramSpanned.charAt(paramInt4) == '.'))
			i = paramInt4;

		if (i == -1)
		{
			for (int k = 0; k < paramInt3; k++)
				paramSpanned.charAt(k);

			for (int k = paramInt4; k < j; k++)
				paramSpanned.charAt(k);
		}

		for (int k = paramInt2 - 1; k >= paramInt1; k--)
			paramCharSequence.charAt(k);

		String str = paramSpanned.toString();
		String[] arrayOfString = (str.substring(0, paramInt3) + paramCharSequence.subSequence(paramInt1, paramInt2) + str.substring(paramInt4)).split("\\.");
		for (int k = 0; k < arrayOfString.length; k++)
		{
			try
			{
				if ((arrayOfString[k].length() != 0) && ((Integer.valueOf(arrayOfString[k]).intValue() > 255) || (Integer.valueOf(arrayOfString[k]).intValue() < 0)))
					return "";
			}
			catch (Exception localException)
			{
				return "";
			}
		}
		return localCharSequence;
	}
	@Override
	public final int getInputType() {
		return 8194;
	}
	@Override
	protected final char[] getAcceptedChars() {
		return this.acceptedChars;
	}
}
