package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final ImsHistoryFragment owner;

    SearchTextWatcher(ImsHistoryFragment f)
    {
        owner = f;
    }
    
    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
        ImsHistoryFragment fragment = owner;
        String searchQuery = owner.searchText.getText().toString();
        searchQuery = (TextUtils.isEmpty(searchQuery)) ? null : searchQuery;
        if (fragment.searchQuery == null && searchQuery == null) { return; }
        if (fragment.searchQuery != null && fragment.searchQuery.equals(searchQuery)) { return; }
        fragment.searchQuery = searchQuery;
        fragment.getHandler().restartLoader(0, fragment);
    }
    
}
