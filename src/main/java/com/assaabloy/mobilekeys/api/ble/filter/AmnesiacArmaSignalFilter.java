package com.assaabloy.mobilekeys.api.ble.filter;

/**
 * Moving average filter that forgets its history when no sample has arrived within the memory time.
 */
public class AmnesiacArmaSignalFilter implements SignalFilter {

    private final double coefficient;
    private final long memoryMillis;
    private double value;
    private long lastSampleTime = -1;

    /**
     * @param coefficient  weight of a new sample, between 0 and 1.
     * @param memoryMillis time after which old samples are forgotten.
     */
    public AmnesiacArmaSignalFilter(double coefficient, long memoryMillis) {
        this.coefficient = coefficient;
        this.memoryMillis = memoryMillis;
    }

    @Override
    public synchronized double filter(int sample) {
        long now = System.currentTimeMillis();
        if (lastSampleTime < 0 || now - lastSampleTime > memoryMillis) {
            value = sample;
        } else {
            value = value + coefficient * (sample - value);
        }
        lastSampleTime = now;
        return value;
    }
}
