package app.crypto;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public final class ScreenState {
    private ScreenState(){}

    public static boolean isScreenActive(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(StringDecoder.decodeTriple("", 'w', '¢', '\u0002'));
        return Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn();
    }
}
