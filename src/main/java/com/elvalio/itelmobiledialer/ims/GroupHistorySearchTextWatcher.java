/*
 * Restarts the history loader when the search box's text becomes a different filter. Only
 * onTextChanged does anything: it reads the whole field, treats empty text as a null filter, and
 * stores and reloads only when this differs from the fragment's searchQuery.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class GroupHistorySearchTextWatcher implements TextWatcher {

	final ImsHistoryFragment	fragment;

	
	GroupHistorySearchTextWatcher (final ImsHistoryFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public final void afterTextChanged(final Editable s) {
	}


	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}


	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		final ImsHistoryFragment fragment = this.fragment;
		final String newQuery = this.fragment.searchText.getText().toString();
		String newFilterString = null;

		if (!TextUtils.isEmpty(newQuery)) {
			newFilterString = newQuery;
		}

		// Example: typing "a" into an empty box turns null into "a" and reloads; clearing it turns
		// "a" back into null and reloads; if both are null, nothing happens.
		if (!(fragment.searchQuery == null && newFilterString == null)) {
			if (fragment.searchQuery == null || !fragment.searchQuery.equals(newFilterString)) {
				fragment.searchQuery = newFilterString;

				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}
		}
	}

}
