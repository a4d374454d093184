package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public final class EmoticonRegistry {
	public static final ArrayList<EmoticonItem> emoticons = new ArrayList<EmoticonItem>();

	static {
		add(R.drawable.emo_smile, "Smile", ":)");
		add(R.drawable.emo_sad, "Sad", ":(");
		add(R.drawable.emo_wink, "Wink", ";)");
		add(R.drawable.emo_laugh, "Laugh", ":D");
		add(R.drawable.emo_tongue, "Tongue", ":P");
		add(R.drawable.emo_surprise, "Surprise", ":O");
	}

	private static void add(int drawableId, String shortcut, String code) {
		// The index is taken from the current size, so it matches the position only while nothing
		// is removed.
		emoticons.add(new EmoticonItem(drawableId, shortcut, emoticons.size(), code));
	}

	public static CharSequence parseEmoticons(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		for (EmoticonItem item : emoticons) {
			// The search resumes after each match, so ":):)" gets two spans, at 0 and 2.
			for (int at = text.indexOf(item.code); at >= 0; at = text.indexOf(item.code, at + item.code.length())) {
				spannable.setSpan(new ImageSpan(context, item.drawableId), at, at + item.code.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
