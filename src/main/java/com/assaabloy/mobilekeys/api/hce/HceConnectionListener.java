package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/**
 * Listens to HCE sessions with NFC readers.
 */
public interface HceConnectionListener {
    void onHceSessionOpened();

    /**
     * @param status the deactivation reason given by Android, -1 if none.
     */
    void onHceSessionClosed(int status);

    void onHceSessionInfo(ReaderConnectionInfoType info);
}
