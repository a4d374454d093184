/*
 * Click handler for one emoticon cell that reports the item's index to the emoticon listener held
 * by the adapter's host.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

import com.elvalio.itelmobiledialer.util.EmoticonItem;

final class EmoticonItemClickListener implements View.OnClickListener {
    final EmoticonAdapter owner;
    final EmoticonItem entry;

    EmoticonItemClickListener(EmoticonAdapter owner, EmoticonItem entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        owner.host.emoClickListener.onIndexSelected(entry.index);
    }
}
