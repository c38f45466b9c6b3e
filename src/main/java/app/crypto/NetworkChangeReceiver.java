package app.crypto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChangeReceiver extends BroadcastReceiver implements StateListener {

    private static final Logger log = LoggerFactory.getLogger(NetworkChangeReceiver.class);

    private final Context context;
    private Callback listener;

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasPending() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decodeWithOffset("", '\u00f3', '\u0083', '\u0001'));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    @Override
    public void onStateChanged(Callback listener) {
        log.debug(StringDecoder.decodeWithOffset("", 'o', 'f', '\u0002'), listener.getClass().getSimpleName());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode("", 'K', '\u0004'));
        context.registerReceiver(this, intentFilter);
        this.listener = listener;
    }

    @Override
    public void reset() {
        log.debug(StringDecoder.decodeWithOffset("", '\u00c4', 'H', '\0'));
        context.unregisterReceiver(this);
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && hasPending()) {
            log.debug(StringDecoder.decodeWithOffset("", '\u0015', '\u00f8', '\u0002'));
            listener.onComplete();
        }
    }

}
