/*
 * Device with an extra mutable enabled flag, which starts false because the constructor never sets
 * it.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.Device;

public class ManagedDevice extends Device {
    private boolean enabled;

    public ManagedDevice(String name, String address) {
        super(name, address);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
