package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views and state for one call log row.
 */
final class CallLogItemTag {
   CheckBox checkBox;
   LinearLayout logItem;
   LinearLayout headerLayout;
   boolean showHeader;
   TextView headerText, nameText, numberText, timeText, durationText;
   ImageView typeIcon, contactImage;
   long id;
}
