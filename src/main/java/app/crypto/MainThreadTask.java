/*
 * A Runnable that calls execute on whichever thread runs it, then posts a completion message so
 * that onComplete runs afterward on the Android main thread.
 */
package app.crypto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MainThreadTask implements Runnable {
    /**
     * One handler is shared by all tasks; because it is static, it is created with the class and
     * always bound to the main looper.
     */
    private final static MainThreadHandler handler = new MainThreadHandler();

    public MainThreadTask() {
    }

    public abstract void execute();

    public abstract void onComplete();

    private static class MainThreadHandler extends Handler {
        private final static int MSG_COMPLETE = 0;

        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages carrying any other object or code are ignored.
            if (msg.obj instanceof MainThreadTask) {
                MainThreadTask task = (MainThreadTask) msg.obj;
                switch (msg.what) {
                    case MSG_COMPLETE:
                        task.onComplete();
                        return;
                }
            }
        }
    }

    @Override
    public final void run() {
        execute();
        // Sent only after execute returns; if execute throws, no message is sent and onComplete
        // never runs.
        handler.sendMessage(handler.obtainMessage(MainThreadHandler.MSG_COMPLETE, this));
    }

}
