/*
 * Fragment that shows the sharing grid. Its host activity must implement OptionClickedListener,
 * and the adapter's click listeners reach that listener through this fragment's field.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public final class MultimediaShareFragment extends Fragment
{

    /**
     * Set in onAttach and read through adapter.fragment by ShareItemClickListener when an icon is
     * tapped.
     */
    OptionClickedListener listener;

    public MultimediaShareFragment()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(com.elvalio.mobiledialer.farhad_telecom.call_one.R.layout.fragment_multimedia_share, container, false);
        ((GridView)view.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.multimedia_share_grid_view)).setAdapter(new MultimediaShareAdapter(this, getActivity()));
        return view;
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // If the activity does not implement OptionClickedListener, the cast fails and is
            // rethrown with the activity's name in the message.
            listener = (OptionClickedListener)activity;
            return;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException((new StringBuilder()).append(activity.toString()).append(" must implement OnOptionClickedListener").toString());
        }
    }

}
