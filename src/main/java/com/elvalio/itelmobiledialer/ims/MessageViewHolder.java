/*
 * Holds the child views of one conversation row. The fields are filled once by
 * MessageCursorAdapter.newView and kept as the row's tag so bindView can reuse them. Fields ending
 * in He belong to the received bubble and those ending in Me to the sent one.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class MessageViewHolder {
    // just a holder for convenience
    ImageView contactImageMe;
    ImageView contactImageHe;
    TextView contactNameHe;
    TextView messageHe;
    TextView timeHe;
    TextView messageMe;
    TextView timeMe;
    ImageView deliveryStatus;
    TextView systemMessageText;
    RelativeLayout heContainer;
    RelativeLayout meContainer;
    LinearLayout timeHeader;
    TextView timeHeaderText;
    RelativeLayout multimediaMe;
    RelativeLayout multimediaHe;

    // audio specific
    ViewGroup audioContentMe;
    ViewGroup audioContentHe;
    ImageView audioPlayIconMe;
    ImageView audioPlayIconHe;
    TextView playPauseTextMe;
    TextView playPauseTextHe;
    TextView durationTextMe;
    TextView durationTextHe;
}
