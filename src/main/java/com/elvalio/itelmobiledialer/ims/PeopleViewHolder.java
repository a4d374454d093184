package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class PeopleViewHolder {
    CheckBox selectBox;
    TextView nameText, statusText, notificationText;
    ImageView stateIcon, contactImage;
}
