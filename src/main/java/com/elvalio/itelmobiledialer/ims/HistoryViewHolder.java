package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class HistoryViewHolder {
    CheckBox selectBox;
    TextView headerText;
    TextView nameText;
    TextView numberText;
    TextView timeText;
    ImageView typeIcon, contactImage;
    TextView messageText, notificationText;
    LinearLayout contentLayout, headerLayout;
    String number, groupId;
}
