/*
 * Handles the headset profile proxy for the call screen's Bluetooth toggle: it stores the proxy,
 * records how many headsets are connected, then closes the proxy. A positive count broadcasts
 * start_bluetooth, while zero shows a no-device toast, broadcasts stop_bluetooth and unchecks the
 * Bluetooth button.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.List;

final class BluetoothProfileListener
        implements BluetoothProfile.ServiceListener
{
    final CallFrameGUIActivity activity;

    BluetoothProfileListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
        if (profile == BluetoothProfile.HEADSET)
        {
            activity.bluetoothHeadset = (BluetoothHeadset)proxy;
            Log.d("HeadsetLog", "Enters");
            List<BluetoothDevice> devices = activity.bluetoothHeadset.getConnectedDevices();
            activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, activity.bluetoothHeadset);
            Log.d("HeadsetLog", (new StringBuilder("Connected headset count : ")).append(devices.size()).toString());
            activity.connectedHeadsetCount = devices.size();
            // Any count above zero starts Bluetooth here, so 2 connected headsets still enable it,
            // unlike the connect-time listener that needs exactly 1.
            if (activity.connectedHeadsetCount > 0)
            {
                Toast.makeText(activity, R.string.bluetooth_on, Toast.LENGTH_LONG).show();
                activity.sendDialerBroadcast("from_call", "start_bluetooth");
            } else
            {
                Toast.makeText(activity, R.string.no_connected_device, Toast.LENGTH_LONG).show();
                activity.sendDialerBroadcast("from_call", "stop_bluetooth");
                // Resets the toggle to off after the stop broadcast, so the button matches the
                // route that was chosen.
                activity.bluetoothButton.setChecked(false);
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int profile)
    {
        if(profile==BluetoothProfile.HEADSET)
            activity.bluetoothHeadset = null;
    }
}
