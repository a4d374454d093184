package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class PeopleRowClickListener implements View.OnClickListener {
    final PeopleSelectionAdapter adapter;
    final PeopleViewHolder holder;

    PeopleRowClickListener(PeopleSelectionAdapter adapterHost, PeopleViewHolder h){
        adapter = adapterHost;
        holder = h;
    }
    @Override
    public void onClick(View view) {
        holder.selectBox.toggle();
    }
    
}
