package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.ApduConnection;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/**
 * A connection to the secure element that holds the Seos applet and its vault.
 */
public interface SecureElementConnection extends ApduConnection {

    enum UninstallResult {
        OK,
        ASYNCHRONOUS,
        FAILED
    }

    void open();

    void close();

    boolean isConnectionOpen();

    ApduResult select(byte[] aid, boolean b) throws IOException;

    ApduResult select(byte[] aid) throws IOException;

    String getName();

    UninstallResult uninstall(AsynchronousUninstallParameters asynchronousUninstallParameters);

    boolean removeVault();

    void registerListener(SecureElementListener secureElementListener);

    void unregisterListener(SecureElementListener secureElementListener);
}
