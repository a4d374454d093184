/*
 * Shows a grid of emoticons from EmoticonRegistry, with the column count fitted to the screen
 * width. The host activity must implement IntSelectionListener. onAttach stores the host in
 * emoClickListener, and onAttach runs before onCreateView. So the listener is set by the time the
 * EmoticonAdapter, which receives this fragment, is built.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public final class EmoticonPadFragment extends Fragment {

    private GridView emoGrid;
    IntSelectionListener emoClickListener;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_emo_pad, container, false);

        emoGrid = (GridView) view.findViewById(R.id.emo_pad_grid);
        final Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        int width;
        // Display.getSize exists only from API 13, so older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point point = new Point();
            display.getSize(point);
            width = point.x;
        } else {
            width = display.getWidth();
        }

        // Gives one column per 50 dp: the pixel width divided by 50 times the density, truncated.
        // For example, 720 px at density 2.0 gives 720 / 100 = 7.2, which becomes 7 columns.
        final int numColumns = (int) (width / (50.0F * getResources()
                .getDisplayMetrics()
                .density));
        emoGrid.setNumColumns(numColumns);

        emoGrid.setAdapter(new EmoticonAdapter(this, EmoticonRegistry.emoticons));

        return view;
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            emoClickListener = (IntSelectionListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEmoClickListener");
        }
    }

}
