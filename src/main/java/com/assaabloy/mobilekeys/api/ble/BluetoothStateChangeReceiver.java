package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.assaabloy.mobilekeys.api.ble.util.SelfRegisteringReceiver;

/**
 * Tells a listener when Bluetooth is turned on or off.
 */
public class BluetoothStateChangeReceiver extends SelfRegisteringReceiver {

    public interface BluetoothStateChangedListener {
        void onBluetoothEnabled();

        void onBluetoothDisabled();
    }

    private final BluetoothStateChangedListener listener;

    public BluetoothStateChangeReceiver(BluetoothStateChangedListener listener, Context context) {
        super(context, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBluetoothEnabled();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothDisabled();
        }
    }
}
