/*
 * Hosts three ViewPager pages: message history, group message history and status. Three tab labels
 * mark the current page through their backgrounds and text colours. It runs inside a parent
 * RootActivity. The back key switches the parent to its dialer tab, and refreshRoot updates the
 * parent's message badge. The create-new button opens IMSPeopleSelectionActivity with request 1001
 * and forwards the chosen numbers to SendMessageActivity. The delete button toggles selection mode
 * on whichever history page is showing. Page changes go to a TabPageChangeListener that receives
 * this activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public class IMSFragmentActivity extends FragmentActivity {
    TextView messagesTab;
    TextView groupMessagesTab;
    TextView statusTab;
    Button deleteLogButton;
    Button createNewButton;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    ArrayList fragments = new ArrayList();
    HistoryFragment messagesFragment = null;
    ImsHistoryFragment groupMessagesFragment = null;
    private StatusFragment statusFragment = null;

    /**
     * Makes both the delete and create-new buttons visible; hideActionButtons sets them to GONE,
     * so they take no layout space.
     */
    static void showActionButtons(IMSFragmentActivity activity) {
        activity.deleteLogButton.setVisibility(View.VISIBLE);
        activity.createNewButton.setVisibility(View.VISIBLE);
    }

    static void hideActionButtons(IMSFragmentActivity activity) {
        activity.deleteLogButton.setVisibility(View.GONE);
        activity.createNewButton.setVisibility(View.GONE);
    }

    /**
     * getParent must be a RootActivity, so this activity only works when embedded in one.
     */
    public final void refreshRoot() {
        ((RootActivity) getParent()).updateImBadge();
    }

    /**
     * For 1001, one chosen number opens a plain conversation, while several open a new named
     * group. Example: ["5551"] sends number=5551, and ["5551","5552"] sends the array, groupname
     * and create_group=true. Other codes, including those from requests started by fragments, go
     * to the superclass, which passes them on to the fragment that asked.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    ArrayList numbers = data.getStringArrayListExtra("selectednumbers");
                    String groupname = data.getStringExtra("groupname");
                    Log.d("MobileDialer", "Selected numbers " + numbers);

                    Intent i = new Intent(IMSFragmentActivity.this, SendMessageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    if (numbers.size() == 1) {
                        i.putExtra("number", (String) numbers.get(0));
                    } else {
                        i.putExtra("selectednumbers", (String[]) numbers.toArray(new String[numbers.size()]));
                        i.putExtra("groupname", groupname);
                        i.putExtra("create_group", true);
                    }
                    startActivity(i);

                }
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onActivityResult(reqCode, resultCode, data);
                break;
        }
    }

    /**
     * Each tab case marks its own tab selected (white text, selected background) and the other two
     * unselected. It then moves the pager to index 0, 1 or 2, the order in which onCreate adds the
     * fragments.
     */
    public void onClick(View view) {
        Log.v("Tab id", view.getId() + "");
        switch (view.getId()) {
            case R.id.messages:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                messagesTab.setTextColor(getResources().getColor(android.R.color.white));
                groupMessagesTab.setTextColor(getResources().getColor(android.R.color.black));
                statusTab.setTextColor(getResources().getColor(android.R.color.black));
                viewPager.setCurrentItem(0);
                break;
            case R.id.group_messages:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                messagesTab.setTextColor(getResources().getColor(android.R.color.black));
                groupMessagesTab.setTextColor(getResources().getColor(android.R.color.white));
                statusTab.setTextColor(getResources().getColor(android.R.color.black));
                viewPager.setCurrentItem(1);
                break;
            case R.id.status:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                messagesTab.setTextColor(getResources().getColor(android.R.color.black));
                groupMessagesTab.setTextColor(getResources().getColor(android.R.color.black));
                statusTab.setTextColor(getResources().getColor(android.R.color.white));
                viewPager.setCurrentItem(2);
                break;
            case R.id.create_new_button:
                Intent createNewGroup = new Intent(this, IMSPeopleSelectionActivity.class);
                createNewGroup.putExtra("showgroupname", true);
                startActivityForResult(createNewGroup, 1001);
                break;
            // Delete only has an effect on pages 0 and 1; on the status page nothing is toggled.
            case R.id.delete_ims_log:
                int currentTabId = viewPager.getCurrentItem();
                switch (currentTabId) {
                    case 0:
                        messagesFragment.toggleSelectionMode();
                        break;
                    case 1:
                        groupMessagesFragment.toggleSelectionMode();
                        break;
                }
            default:
                break;
        }
    }

    /**
     * The fragments are added in a fixed order, and the tab and delete handlers rely on those
     * indexes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_main_layout);
        messagesTab = (TextView) findViewById(R.id.messages);
        groupMessagesTab = (TextView) findViewById(R.id.group_messages);
        statusTab = (TextView) findViewById(R.id.status);
        deleteLogButton = (Button) findViewById(R.id.delete_ims_log);
        createNewButton = (Button) findViewById(R.id.create_new_button);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        messagesFragment = new HistoryFragment();
        fragments.add(messagesFragment);
        groupMessagesFragment = new ImsHistoryFragment();
        fragments.add(groupMessagesFragment);
        statusFragment = new StatusFragment();
        fragments.add(statusFragment);
        pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(),
                fragments);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Only the first tab is styled as selected here; the other two keep their layout styling
        // until a tab is chosen.
        messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        messagesTab.setTextColor(getResources().getColor(android.R.color.white));
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
    }

    /**
     * Back is always consumed and sends the parent to its dialer tab. Other keys return false
     * without calling super.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((RootActivity) getParent()).selectDialerTab();
            processed = true;
        }
        return processed;
    }

    @Override
    protected void onResume() {
        // Reports this activity as resumed to the shared ForegroundTracker before the normal
        // resume steps run.
        ForegroundTracker.getInstance(this).notifyResumed();
        super.onResume();
    }
}
