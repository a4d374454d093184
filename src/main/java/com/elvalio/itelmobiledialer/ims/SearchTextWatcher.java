package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final HistoryFragment owner;

    SearchTextWatcher(HistoryFragment fragment)
    {
        owner = fragment;
    }
    
    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
        HistoryFragment fragment = owner;
        String searchQuery = owner.searchEditText.getText().toString();
        searchQuery = (TextUtils.isEmpty(searchQuery)) ? null : searchQuery;
        if (fragment.searchText == null && searchQuery == null) { return; }
        if (fragment.searchText != null && fragment.searchText.equals(searchQuery)) { return; }
        fragment.searchText = searchQuery;
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
    
}
