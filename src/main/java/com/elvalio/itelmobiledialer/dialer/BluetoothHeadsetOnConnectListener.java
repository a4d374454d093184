/*
 * Receives the headset profile proxy for the call screen, counts the headsets connected at that
 * moment, and stores the proxy and that count on the shared activity. Exactly one connected
 * headset shows a confirmation toast and broadcasts start_bluetooth to the dialer. Zero or several
 * set the activity's pending flag and open the system Bluetooth settings so the user can pick a
 * device.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.List;

final class BluetoothHeadsetOnConnectListener
        implements BluetoothProfile.ServiceListener
{
    final CallFrameGUIActivity activity;

    BluetoothHeadsetOnConnectListener(CallFrameGUIActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
        if (profile == BluetoothProfile.HEADSET)
        {
            activity.bluetoothHeadset = (BluetoothHeadset)proxy;
            Log.d("HeadsetLog", "Enters in is checked");
            // The device list is read before the next line releases the proxy, so the count comes
            // from a live query.
            List<BluetoothDevice> devices = activity.bluetoothHeadset.getConnectedDevices();
            activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, activity.bluetoothHeadset);
            Log.d("HeadsetLog", (new StringBuilder("Connected headset count : ")).append(devices.size()).toString());
            activity.connectedHeadsetCount = devices.size();
            Log.d("HeadsetLog", (new StringBuilder("Connected headset count var: ")).append(activity.connectedHeadsetCount).toString());
            // Only a count of exactly 1 turns Bluetooth on; for example 0 or 2 devices fall to the
            // settings branch.
            if (activity.connectedHeadsetCount == 1)
            {
                Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
                activity.sendDialerBroadcast("from_call", "start_bluetooth");
            } else
            {
                // The flag is set before startActivity, so it is already true when this activity
                // is covered by the settings screen.
                activity.pendingBluetoothConnect = true;
                Intent intent = new Intent();
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                activity.startActivity(intent);
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int profile)
    {
        // Drops the stored proxy once the headset service goes away.
        if (profile == BluetoothProfile.HEADSET)
            activity.bluetoothHeadset = null;
    }
}
