package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends CursorAdapter {
    final HistoryFragment host;

    public ImsHistoryAdapter(HistoryFragment owner)
    {
        super(owner.getActivity(), null, false);
        host = owner;
        host.contactNames = new HashMap<String, String>();
        host.imageCache = new HashMap<String, Bitmap>();

    }
    
    @Override public final View newView(Context context, Cursor cursor,
            ViewGroup parent) {
        View historyView = host.getLayoutInflater(host.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder holder = new HistoryViewHolder();
        
        holder.headerText = (TextView) historyView.findViewById(R.id.pcl_header);
        holder.selectBox = (CheckBox) historyView.findViewById(R.id.item_select);
        holder.nameText = (TextView) historyView.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) historyView.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) historyView.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) historyView.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) historyView.findViewById(R.id.contact_image);
        holder.messageText = (TextView) historyView.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView) historyView.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) historyView.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) historyView.findViewById(R.id.header);
        historyView.setTag(holder);
        return historyView;
    }
    
    @Override public final void bindView(View view, Context context,
        Cursor cursor) {
        String number;
        String messagecontent;
        int messagetype;
        long date;
        long id;
        String groupid;
        Bitmap contactPhoto = null;
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        
        host.savedPosition = host.historyList.getFirstVisiblePosition();
        View v = host.historyList.getChildAt(0);
        host.savedOffset = (v == null) ? 0 : v.getTop();
        
        if(host.selectionMode)
        {
            holder.selectBox.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setChecked(false);
        }
        // the last loaded row is being shown: load more
        if(cursor.getPosition() == host.cursorCount-1 && !host.loadComplete)
        {
            host.getLoaderManager().restartLoader(0, null, host);
        }
        number = cursor.getString(cursor
                .getColumnIndex("number"));
        messagecontent = cursor.getString(cursor
                .getColumnIndex("messagecontent"));
        messagetype = cursor.getInt(cursor
                .getColumnIndex("messagetype"));
        date = cursor.getLong(cursor
                .getColumnIndex("date"));
        id = cursor.getLong(cursor
                .getColumnIndex("_id"));
        groupid = cursor.getString(cursor
                .getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        
        boolean previousIsSame = false;
        int currentpos = cursor.getPosition();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
        String currentDate = sdf.format(cursor.getLong(cursor
                .getColumnIndex("date")));
        String previousDate = "";
        if ((cursor.moveToPosition(currentpos - 1))) {
            previousDate = sdf.format(cursor.getLong(cursor
                    .getColumnIndex("date")));
            previousIsSame = true;
        } 
        cursor.moveToPosition(currentpos);
        if (previousDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(previousDate)) {
            previousIsSame = false;
        }
        if(previousIsSame == false){
            holder.headerLayout.setVisibility(View.VISIBLE);
            DateFormat format = new SimpleDateFormat("dd, MMM yyyy");
            String txt = format.format(date);
            String today = format.format(new Date());
            String yesterday = format.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
            if (txt.equals(today)) {
                txt = host.getString(R.string.today);
                
            } else if (txt.equals(yesterday)) {
                txt = host.getString(R.string.yesterday);
            }
            holder.headerText.setText(txt);
        }else{
            holder.headerLayout.setVisibility(View.GONE);
        }
        
        holder.number = number;
        holder.groupId = groupid;
        
        
        if(groupid == null ? host.selectedNumbers.contains(number) : host.selectedGroupIds.contains(groupid))
        {
            holder.selectBox.setChecked(true);
        }
        else
        {
            holder.selectBox.setChecked(false);
        }
        
        DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT);
        holder.timeText.setText(f.format(new Date(date)));
        if (messagetype == 1) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);

        } else if (messagetype == 0) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        }else if(messagetype == 2){
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }
        String resultname;
        if (host.contactNames.containsKey(number) == false) {
            resultname = ContactLookup.getContactName(host.getActivity(), number);
            host.contactNames.put(number, resultname);
        } else {
            resultname = (String) host.contactNames.get(number);
        }
        if (groupid != null) {
            holder.nameText
                    .setText(CallLogDatabase.getInstance(host.getActivity())
                            .getGroupName(groupid));
            holder.numberText.setText(CallLogDatabase.getInstance(host.getActivity())
                    .getGroupMembers(groupid).length + " Participants");

        } else if (resultname != null && !resultname.equals("")) {
            holder.nameText.setText(resultname);
            holder.numberText.setText(number);
        } else {
            holder.nameText.setText(number);
            holder.numberText.setText(host.getString(R.string.unknown));
        }

        if (host.imageCache.containsKey(number) == false) {
            contactPhoto = ProfilePicManager.loadProfilePic(context, number, 96, 96);
            host.imageCache.put(number, contactPhoto);
        } else {
            contactPhoto = (Bitmap) host.imageCache.get(number);
        }

        if (groupid != null) {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (contactPhoto == null) {
            holder.contactImage
                    .setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(contactPhoto);
        }

        TextView displayText = holder.messageText;
        if (messagecontent.startsWith("[file]:")) {
            if (messagetype == 0) // outgoing
            {
                if (deliveryStatus == 200) {
                    displayText.setText(R.string.ft_sending_successful);
                } else {

                    if (deliveryStatus == 404) {
                        displayText.setText(R.string.ft_sending_failed);
                    } else {
                        displayText.setText(R.string.ft_sending_ongoing);
                    }
                }
            } else if (messagetype == 1) // incoming
            {
                if (deliveryStatus == 200) {
                    displayText.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 1000) {
                    displayText.setText(R.string.ft_receiving_ongoing);
                } else if (deliveryStatus == 404) {
                    displayText.setText(R.string.ft_receiving_failed);
                }
            }
        } else {
            CharSequence text = EmoticonRegistry.parseEmoticons(host.getActivity(),messagecontent);
            displayText.setText(text);
        }
        int notification = 0;
        
        if(groupid == null) {
            notification = CallLogDatabase.getInstance(host.getActivity()).getUnreadMessageCount(number);
        }
        else {
            notification = CallLogDatabase.getInstance(host.getActivity()).getUnreadGroupMessageCount(groupid);
        }
        
        if(notification>0)
        {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(notification));
        }
        else
        {
            holder.notificationText.setVisibility(View.GONE);
        }
        
        holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this,id,groupid,number));
        holder.selectBox.setOnCheckedChangeListener(new HistoryCheckedListener(this,groupid));
    }

    @Override public final boolean areAllItemsEnabled() { return false; }
}
