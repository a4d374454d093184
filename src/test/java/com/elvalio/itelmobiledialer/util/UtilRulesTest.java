package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void callThroughDialsTheAccessNumberThenTheCalledNumber() {
		SharedPreferences prefs = context.getSharedPreferences("MobileDialer", 0);
		// With no "access" preference the number is dialled unchanged.
		assertEquals("8801711000000", NumberFormatter.format("8801711000000", prefs));
		prefs.edit().putString("access", "+442071234567").commit();
		// With an access number the result is that number, a comma, then the called number.
		assertEquals("+442071234567,8801711000000", NumberFormatter.format("8801711000000", prefs));
	}

	@Test
	public void provisionalResponsesSetTheRingingState() {
		CallState state = null;
		// getCallState is static, so calling it through a null reference does not throw.
		assertEquals(CallState._180_RING, state.getCallState(180));
		assertEquals(CallState._183_PROGRESS, CallState.getCallState(183));
	}

	@Test
	public void countriesAreFoundByIsoAndByDialingCode() {
		// The returned index is used into the parallel dialingCodes array. Unknown ISO codes and
		// dialing codes both give -1.
		int bangladesh = CountryCodes.indexOfIso("bd");
		assertEquals("880", CountryCodes.dialingCodes[bangladesh]);
		assertEquals(bangladesh, CountryCodes.indexOfCountryCode("880"));
		assertEquals(-1, CountryCodes.indexOfIso("zz"));
		assertEquals(-1, CountryCodes.indexOfCountryCode("9999"));
	}

	@Test
	public void everyEmoticonCodeInTheTextBecomesAnImage() {
		// The codes start at 3, 10 and 21 in "hi :) how :( are you :)". Both ":)" are replaced,
		// not just the first.
		Spanned text = (Spanned) EmoticonRegistry.parseEmoticons(context, "hi :) how :( are you :)");
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		int[] starts = new int[spans.length];
		for (int i = 0; i < spans.length; i++) {
			starts[i] = text.getSpanStart(spans[i]);
		}
		// getSpans gives no promised order, so the starts are sorted before comparing.
		Arrays.sort(starts);
		assertArrayEquals(new int[] { 3, 10, 21 }, starts);
	}

	@Test
	public void resourceChecksumFollowsTheBrandTexts() {
		int[] drawables = { R.drawable.icon };
		// The same inputs give the same checksum, and changing one text changes it.
		long checksum = Checksums.checksum(drawables, new String[] { "iTel", context.getPackageName() }, context);
		assertEquals(checksum, Checksums.checksum(drawables, new String[] { "iTel", context.getPackageName() }, context));
		assertNotEquals(checksum, Checksums.checksum(drawables, new String[] { "Other", context.getPackageName() }, context));
	}
}
