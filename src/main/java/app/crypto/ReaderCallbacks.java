package app.crypto;

import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface ReaderCallbacks {
    void onSessionOpened();

    void onSessionClosed();

    ReaderConnection createOperation(ManagedDevice device);

    void onStateChanged(SessionState state);

    void onStateChangedFor(ManagedDevice device, SessionState state);
}
