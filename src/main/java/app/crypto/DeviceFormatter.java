package app.crypto;

import com.assaabloy.mobilekeys.api.ble.Device;

/**
 * Gives the text that identifies a device in logs and reports.
 */
public final class DeviceFormatter {

    private DeviceFormatter() {
    }

    /**
     * @return the address of the device, or null if there is no device.
     */
    public static String format(Device device) {
        return device == null ? null : device.address();
    }
}
