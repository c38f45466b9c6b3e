package com.assaabloy.mobilekeys.api.network;

import android.net.Uri;

/**
 * Opens sessions with network readers.
 */
public interface NetworkReaderController {
    /**
     * Opens a session with the reader at the uri in the background.
     */
    void openNetworkReader(Uri uri);

    /**
     * Opens a session with the reader at the uri and runs it to the end.
     *
     * @return true if the session was opened.
     */
    boolean openNetworkReaderSynchronous(Uri uri);
}
