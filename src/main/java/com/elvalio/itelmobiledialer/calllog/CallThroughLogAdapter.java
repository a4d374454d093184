/*
 * Binds rows of the call-through log cursor to list items for SelectableCallLogFragment, showing a
 * date header on each day's first row, the call time, duration, contact name and photo, and a
 * selection checkbox in selection mode. newView inflates a row and stores its view references in a
 * CallLogViewHolder tag, and bindView fills them for the current cursor position. Names and photos
 * are looked up later by runnables posted to the controller's handler and cached per number in
 * names and photos. bindView also records the list's scroll position in the controller and
 * restarts the loader for the next page when the last loaded row is bound.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.support.v4.widget.CursorAdapter;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallThroughLogAdapter extends CursorAdapter {
   final SelectableCallLogFragment controller;
   /**
    * Number to contact name, with null kept for numbers that have no contact; filled by
    * CallLogNameLoader.
    */
   HashMap names = new HashMap();
   /**
    * Number to contact photo, with null kept when there is none; filled by CallLogPhotoLoader.
    */
   HashMap photos = new HashMap();

   public CallThroughLogAdapter(SelectableCallLogFragment controller) {
      super(controller.getActivity(), null, false);
      this.controller = controller;
   }

   // True when the row's day differs from the previous row's, so a date header is shown
   private static boolean startsNewDay(Cursor cursor) {
      // The position is saved because the method moves the cursor to the previous row and must
      // return it to where the caller left it.
      int position = cursor.getPosition();
      SimpleDateFormat format = new SimpleDateFormat("dd, MMM yyyy");
      String date = format.format(cursor.getLong(cursor.getColumnIndex("date")));
      String previousDate = "";
      // On row 0, moving to position -1 fails, previousDate stays empty, and the row gets a
      // header.
      if(cursor.moveToPosition(position - 1)) {
         previousDate = format.format(cursor.getLong(cursor.getColumnIndex("date")));
      }

      cursor.moveToPosition(position);
      // Dates compare as day strings, so calls at 09:00 and 18:00 on the same day match and no
      // header is shown.
      return previousDate.equalsIgnoreCase("")?true:!date.equalsIgnoreCase(previousDate);
   }

   @Override
   public final boolean areAllItemsEnabled() {
      // Tells the list that not every row is enabled.
      return false;
   }

   @Override
   public final void bindView(View view, Context context, Cursor cursor) {
      if(cursor != null) {
         CallLogViewHolder holder = (CallLogViewHolder)view.getTag();
         // Recomputed on every bind, because a recycled view may now show a different position.
         holder.needsHeader = startsNewDay(cursor);
         // Each bind saves the first visible position and the top pixel offset of the first child,
         // which is 0 when the list has no children yet.
         this.controller.savedPosition = this.controller.listView.getFirstVisiblePosition();
         View firstChild = this.controller.listView.getChildAt(0);
         int top;
         if(firstChild == null) {
            top = 0;
         } else {
            top = firstChild.getTop();
         }

         this.controller.savedTop = top;
         // Leaving selection mode also unchecks the box.
         if(this.controller.selectionMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
         } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setChecked(false);
         }

         // Reaching the last row loads the next page
         if(cursor.getPosition() == this.controller.cursorCount - 1 && !this.controller.reachedEnd) {
            // restartLoader runs a fresh query, which reads the controller's current page size.
            this.controller.getLoaderManager().restartLoader(0, null, this.controller);
         }

         if(holder.needsHeader) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat headerFormat = new SimpleDateFormat("dd, MMM yyyy");
            String header = headerFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
            // The header is compared as a formatted day string with today and with 24 hours ago to
            // pick the Today or Yesterday label.
            if(header.equals(headerFormat.format(new Date()))) {
               header = this.controller.getString(R.string.today);
            } else if(header.equals(headerFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
               header = this.controller.getString(R.string.yesterday);
            }

            holder.headerText.setText(header);
         } else {
            holder.headerLayout.setVisibility(View.GONE);
         }

         String number = cursor.getString(cursor.getColumnIndex("number"));
         String duration = cursor.getString(cursor.getColumnIndex("duration"));
         cursor.getInt(cursor.getColumnIndex("type"));
         long date = cursor.getLong(cursor.getColumnIndex("date"));
         // The id is set before setChecked, so a checkbox listener left from an earlier bind reads
         // this row's id, and because the checked state matches selectedIds it changes nothing.
         holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
         if(this.controller.selectedIds.contains(holder.id)) {
            holder.selectBox.setChecked(true);
         } else {
            holder.selectBox.setChecked(false);
         }

         // The time uses the default locale's short time style.
         DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
         holder.timeText.setText(timeFormat.format(new Date(date)));
         holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);

         // Name and photo are filled by posted runnables after bindView returns, and both fields
         // may first show values left from the view's earlier row.
         this.controller.handler.post(new CallLogNameLoader(this, number, holder));
         this.controller.handler.post(new CallLogPhotoLoader(this, number, holder));
         // The duration column is read as text and must parse as a long, or NumberFormatException
         // is thrown.
         holder.durationText.setText(DeviceUtils.formatDurationFull(Long.parseLong(duration)).toString());
         // New listeners are made on each bind so they hold this row's number and holder.
         holder.logItem.setOnClickListener(new CallLogItemClickListener(this, number, holder));
         holder.logItem.setOnLongClickListener(new CallLogItemLongClickListener(this));
         holder.selectBox.setOnCheckedChangeListener(new CallLogItemCheckListener(this));
      }

   }

   @Override
   public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      // The inflater is taken with the bundle saved by SelectableCallLogFragment.
      LayoutInflater inflater = this.controller.getLayoutInflater(SelectableCallLogFragment.savedState);
      View view = inflater.inflate(R.layout.calllog_items, null);
      CallLogViewHolder holder = new CallLogViewHolder();
      holder.selectBox = (CheckBox)view.findViewById(R.id.item_select);
      holder.logItem = (LinearLayout)view.findViewById(R.id.log_item);
      // Set here for the first bind as well, and recomputed in bindView.
      holder.needsHeader = startsNewDay(cursor);
      holder.headerText = (TextView)view.findViewById(R.id.header);
      holder.nameText = (TextView)view.findViewById(R.id.pcl_name);
      holder.typeIcon = (ImageView)view.findViewById(R.id.pcl_type);
      holder.numberText = (TextView)view.findViewById(R.id.pcl_number);
      holder.timeText = (TextView)view.findViewById(R.id.pcl_time);
      holder.contactImage = (ImageView)view.findViewById(R.id.contact_image);
      holder.headerLayout = (LinearLayout)view.findViewById(R.id.header_spec);
      holder.durationText = (TextView)view.findViewById(R.id.pcl_duration);
      view.setTag(holder);
      return view;
   }
}
