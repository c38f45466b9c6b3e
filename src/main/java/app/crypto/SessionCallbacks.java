package app.crypto;

import com.assaabloy.mobilekeys.api.ble.SessionState;

public interface SessionCallbacks {
    void onSessionOpened();

    void onSessionClosed();

    BleSessionCallbacks createOperation(ManagedDevice device);

    void onStateChanged(SessionState state);

    void onStateChangedFor(ManagedDevice device, SessionState state);
}
