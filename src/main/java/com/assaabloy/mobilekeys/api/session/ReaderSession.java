package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/**
 * A session in which a reader's APDUs are processed by the Seos applet.
 */
public interface ReaderSession {

    ApduResult process(ApduCommand apduCommand);

    boolean isSessionOpen();

    void close();
}
