package app.crypto;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/**
 * Told when an opening is handed to a network reader instead of BLE.
 */
public interface ResultCallback {
    void run(Reader reader, OpeningType openingType, boolean methodDispatch);
}
