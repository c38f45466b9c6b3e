package com.assaabloy.mobilekeys.api.ble;

public class RssiConfiguration {

    private final int proximity;
    private final int motion;
    private final int seamless;
    private final int applicationSpecific;

    public RssiConfiguration(int proximity, int motion, int seamless, int applicationSpecific) {
        this.proximity = proximity;
        this.motion = motion;
        this.seamless = seamless;
        this.applicationSpecific = applicationSpecific;
    }

    /**
     * @return RSSI limit for proximity session
     */
    public int proximity() {
        return proximity;
    }

    /**
     * @return RSSI limit for motion triggered session
     */
    public int motion() {
        return motion;
    }

    /**
     * @return RSSI limit for seamless session
     */
    public int seamless() {
        return seamless;
    }

    /**
     * @return General purpose RSSI limit
     */
    public int applicationSpecific() {
        return applicationSpecific;
    }


    @Override
    public String toString() {
        return "RssiConfiguration{" +
                "proximity=" + proximity +
                ", motion=" + motion +
                ", seamless=" + seamless +
                ", applicationSpecific=" + applicationSpecific +
                '}';
    }
}
