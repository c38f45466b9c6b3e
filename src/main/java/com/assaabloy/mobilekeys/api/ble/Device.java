package com.assaabloy.mobilekeys.api.ble;

/**
 * A Bluetooth device, identified by its address.
 */
public abstract class Device {
    private final String address;
    private String name;

    protected Device(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /**
     * @return the Bluetooth address of the device.
     */
    public String address() {
        return address;
    }

    /**
     * @return the advertised name of the device.
     */
    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }
}
