package com.assaabloy.mobilekeys.api.ble.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * A receiver that registers itself with its context for one filter, at most once at a time.
 */
public abstract class SelfRegisteringReceiver extends BroadcastReceiver {

    private final Context context;
    private final IntentFilter filter;
    private boolean registered;

    protected SelfRegisteringReceiver(Context context, IntentFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    public synchronized void register() {
        if (!registered) {
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public synchronized void unRegister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}
