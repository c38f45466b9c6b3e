package com.assaabloy.mobilekeys.api.network;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/**
 * Listens to sessions with network readers.
 */
public interface NetworkConnectionListener {
    void onNetworkSessionOpened(String identifier);

    void onNetworkSessionClosed(String identifier);

    void onNetworkSessionInfo(String identifier, ReaderConnectionInfoType info);
}
