package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/**
 * A connection that sends APDUs to a SEOS.
 */
public interface ApduConnection {

    ApduResult send(ApduCommand command) throws IOException;

    /**
     * @return true if the SEOS application must be selected by its AID before a session.
     */
    boolean requiresSelectAid();
}
