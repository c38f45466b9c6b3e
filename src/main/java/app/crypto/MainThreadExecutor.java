/*
 * Runs each submitted command on the Android main thread by posting it to a shared main-looper
 * Handler.
 */
package app.crypto;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }

}
