package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/**
 * A channel to a reader that sends commands and takes the answers, such as a network reader.
 */
public interface SeosResource {
    void open() throws SeosResourceException;

    /**
     * @return the next command from the reader, or {@code null} when the reader has closed the channel
     */
    ApduCommand read() throws SeosResourceException;

    void write(ApduResult result) throws SeosResourceException;

    void close() throws SeosResourceException;
}
