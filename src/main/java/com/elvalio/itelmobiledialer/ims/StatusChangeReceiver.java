/*
 * Broadcast receiver that applies status and conversation updates to the send-message activity.
 * Each intent is handled only by the first extra that matches, in this order: a presence status
 * code, balance text, registration state, group creation, then group name, members, info, leave
 * and image updates. Group updates take effect only when the id in the extra equals the activity's
 * current group id.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class StatusChangeReceiver extends BroadcastReceiver {
    final SendMessageActivity activity;

    StatusChangeReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // -1 marks a missing status, so the other keys are checked only when no status is
            // present. Status codes other than 1 to 4 change nothing.
            int status = bundle.getInt("status_changed",-1);
            if (status != -1) {
                if (status == 1) {
                    activity.stateIcon.setImageResource(android.R.drawable.presence_online);
                } else if (status == 4) {
                    activity.stateIcon.setImageResource(android.R.drawable.presence_offline);
                } else if (status == 2) {
                    activity.stateIcon.setImageResource(android.R.drawable.presence_busy);
                } else if (status == 3) {
                    activity.stateIcon.setImageResource(android.R.drawable.presence_away);
                }
            } else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
                activity.updateInfoText(bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
            } else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
                activity.setConnectionState(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
            } else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.group_created")) {
                // The group id is adopted only while a group chat has none yet; the input is then
                // enabled and given a text hint. Any later create broadcast is ignored.
                if (SendMessageActivity.isGroupChat && SendMessageActivity.groupId == null) {
                    SendMessageActivity.groupId = bundle.getString("com.elvalio.itelmobiledialer.message.group_created");
                    activity.messageInput.setEnabled(true);
                    activity.messageInput.setHint("Enter your text");
                }
            } else if (bundle.containsKey("update_group_name")) {
                // Broadcasts for other groups are skipped by this comparison. The extra is
                // expected to be non-null, since equals is called on it.
                if (bundle.getString("update_group_name").equals(SendMessageActivity.groupId)) {
                    activity.groupName = activity.database.getGroupName(SendMessageActivity.groupId);
                    activity.nameText.setText(activity.groupName);
                }
            } else if (bundle.containsKey("update_group_members")) {
                if (bundle.getString("update_group_members").equals(SendMessageActivity.groupId)) {
                    activity.participants = activity.database.getGroupMembers(SendMessageActivity.groupId);
                    activity.refreshParticipants();
                }
            } else if (bundle.containsKey("update_group_info")) {
                if (bundle.getString("update_group_info").equals(SendMessageActivity.groupId)) {
                    // An info update reloads both the member list and the group name, doing the
                    // work of the two branches above together.
                    activity.participants = activity.database.getGroupMembers(SendMessageActivity.groupId);
                    activity.refreshParticipants();
                    activity.groupName = activity.database.getGroupName(SendMessageActivity.groupId);
                    activity.nameText.setText(activity.groupName);
                }
            } else if (bundle.containsKey("group_left")) {
                if (bundle.getString("group_left").equals(SendMessageActivity.groupId)) {
                    // Leaving the group closes this conversation, and a long toast then tells the
                    // user, with the activity serving as the toast's context.
                    activity.finish();
                    Toast.makeText(activity, R.string.you_have_been_kicked, Toast.LENGTH_LONG).show();
                }
            } else if (bundle.containsKey("image_updated")) {
                String number = bundle.getString("image_updated");
                // The number is recorded before the adapter is notified, so it is already in
                // refreshNumbers when the rows are redrawn.
                activity.refreshNumbers.add(number);
                activity.messageAdapter.notifyDataSetChanged();
            }
        }
    }
}
