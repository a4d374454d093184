package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a row's views so binding skips repeated findViewById calls. needsHeader marks the first
 * row of a day.
 */
class CallLogViewHolder {
   CheckBox selectBox;
   LinearLayout logItem;
   LinearLayout headerLayout;
   boolean needsHeader;
   TextView headerText, nameText, numberText, timeText, durationText;
   ImageView typeIcon, contactImage;
   long id;
}
