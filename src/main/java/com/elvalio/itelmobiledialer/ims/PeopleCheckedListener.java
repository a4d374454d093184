package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

final class PeopleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final String number;
    final PeopleSelectionAdapter adapter;

    PeopleCheckedListener(PeopleSelectionAdapter owner, String number) {
        adapter = owner;
        this.number = number;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter.selectedNumbers.contains(number) && isChecked == false) {
            adapter.selectedNumbers.remove(number);
        } else if (!adapter.selectedNumbers.contains(number) && isChecked == true) {
            adapter.selectedNumbers.add(number);
        }

        if (adapter.selectedNumbers.size() > 0
                && adapter.activity.selectionBar.getVisibility() == View.GONE) {
            adapter.activity.selectionBar.setVisibility(View.VISIBLE);
        } else if (adapter.selectedNumbers.size() == 0) {
            adapter.activity.selectionBar.setVisibility(View.GONE);
        }
    }
    
}
