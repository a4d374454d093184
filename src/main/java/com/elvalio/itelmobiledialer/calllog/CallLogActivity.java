/*
 * Shows the call history as pages in a ViewPager. The all-calls list is always present, and the
 * VoIP and access-number lists are added only when the STUN info reports both VOIP and
 * CALLTHROUGH. The tab labels jump to pages by index, and the shared delete button toggles
 * selection or edit mode on whichever fragment is current. Because of that, page indices must
 * match the order in which onCreate adds the fragments. The activity runs inside a RootActivity
 * parent, which it uses to return to the dialer on Back.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements View.OnClickListener
{
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Button deleteButton;
    TextView allTab, voipTab, accessNumberTab;
    VoipCallLogFragment voipFragment = null;
    SelectableCallLogFragment accessNumberFragment = null;
    CallLogFragment allCallsFragment = null;
    /**
     * Pages in pager order (index 0 all calls, 1 VoIP, 2 access number), handed to
     * CallLogPagerAdapter.
     */
    ArrayList fragments = new ArrayList();

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.all_tab :
            {
                viewPager.setCurrentItem(0);

                break;
            }
            case R.id.voip_call_tab :
            {
                viewPager.setCurrentItem(1);

                break;
            }
            case R.id.access_number_tab :
            {
                viewPager.setCurrentItem(2);

                break;
            }
            case R.id.delete_call_log :
            {
                // Picks the fragment by page index, so the mapping here has to mirror the add
                // order in onCreate.
                int cPos = viewPager.getCurrentItem();

                if (cPos == 0)
                {
                    if (!(allCallsFragment == null))
                    {
                        allCallsFragment.toggleEditMode();
                    } else
                    {
                        voipFragment.toggleSelectionMode();
                    }
                } else if (cPos == 1)
                {
                    voipFragment.toggleSelectionMode();
                } else
                {
                    accessNumberFragment.toggleSelectionMode();
                }

                break;
            }

            default :
            {
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_activity_layout);
        allTab = (TextView) findViewById(R.id.all_tab);
        voipTab = (TextView) findViewById(R.id.voip_call_tab);
        accessNumberTab = (TextView) findViewById(R.id.access_number_tab);
        deleteButton = (Button) findViewById(R.id.delete_call_log);
        deleteButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        allCallsFragment = new CallLogFragment();
        fragments.add(allCallsFragment);

        // Both optional fragments are guarded by the same condition, so the list holds either one
        // page or three, never two.
        if (SIPProvider.getStunInfo().VOIP && SIPProvider.getStunInfo().CALLTHROUGH)
        {
            voipFragment = new VoipCallLogFragment();
            fragments.add(voipFragment);
        }

        if (SIPProvider.getStunInfo().VOIP && SIPProvider.getStunInfo().CALLTHROUGH)
        {
            accessNumberFragment = new SelectableCallLogFragment();
            fragments.add(accessNumberFragment);
        }

        pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // One page means there are no optional lists, so a plain history title replaces the tab
        // strip. Otherwise the tab strip is shown with the all tab styled as selected, to match
        // page 0.
        if (fragments.size() == 1)
        {
            findViewById(R.id.call_history).setVisibility(View.VISIBLE);
        } else
        {
            findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
            allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
            allTab.setTextColor(getResources().getColor(R.color.white));
        }

        // The page change listener is installed only with the tabbed layout; without the optional
        // lists the tab strip is set to GONE.
        if (SIPProvider.getStunInfo().VOIP && SIPProvider.getStunInfo().CALLTHROUGH)
        {
            viewPager.setOnPageChangeListener(new CallLogPageChangeListener(this));
        } else
        {
            findViewById(R.id.calllog_tabs).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed and sent to the parent's dialer tab instead of closing this
            // activity; other keys are reported as unhandled.
            RootActivity parent = (RootActivity) getParent();

            parent.selectDialerTab();

            return true;
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        // Marks the app as in the foreground before the base resume runs.
        ForegroundTracker.getInstance(this).refresh();
        super.onResume();
    }
}
