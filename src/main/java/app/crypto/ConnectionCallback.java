/*
 * Callback contract a connection reports through: status text with a numeric code, resets, typed
 * events, APDU messages and string data.
 */
package app.crypto;

import org.jetbrains.annotations.NotNull;

public interface ConnectionCallback {
    void onStatus(@NotNull String status, int code);

    void onReset();

    void onEvent(@NotNull ApduMessage.EventType event);

    void onMessage(@NotNull ApduMessage msg);

    void onData(@NotNull String data);
}
