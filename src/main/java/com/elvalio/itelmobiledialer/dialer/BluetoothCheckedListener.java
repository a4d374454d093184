package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final CallFrameGUIActivity activity;

    BluetoothCheckedListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The switch state goes straight through: checked passes true to toggleBluetooth.
        activity.toggleBluetooth(isChecked);
    }
}
