package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class PeopleRowClickListener implements View.OnClickListener {
    final PeopleSelectionAdapter adapter;
    final PeopleViewHolder holder;

    PeopleRowClickListener(PeopleSelectionAdapter adapterHost, PeopleViewHolder holder){
        adapter = adapterHost;
        this.holder = holder;
    }
    @Override
    public void onClick(View view) {
        holder.selectBox.toggle();
    }
    
}
