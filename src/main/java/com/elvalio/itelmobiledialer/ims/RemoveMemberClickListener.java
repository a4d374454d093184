/*
 * Removes one member from the group shown by the owning adapter's fragment. It sends a
 * removegroupmember dialer intent with the group id and number, then has the fragment refresh its
 * members for that number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class RemoveMemberClickListener implements View.OnClickListener {
    final GroupMembersAdapter owner;
    final String memberNumber;

    RemoveMemberClickListener(final GroupMembersAdapter adapter, final String number) {
        owner = adapter;
        memberNumber = number;
    }

    @Override
    public final void onClick(final View view) {
        GroupMembersFragment.sendDialerIntentWithPair(owner.fragment, "removegroupmember", owner.fragment.groupId, memberNumber);
        owner.fragment.refreshMembers(memberNumber);
    }
}
