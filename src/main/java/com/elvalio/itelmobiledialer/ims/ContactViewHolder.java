/*
 * Groups the views of one contact entry: four image buttons, two image views and two text views,
 * with no logic of its own.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
    ImageButton messageButton;
    ImageButton deleteButton;
    ImageButton videoButton;
    ImageButton callButton;
    ImageView avatarView;
    ImageView statusIcon;
    TextView nameView;
    TextView numberView;
}
