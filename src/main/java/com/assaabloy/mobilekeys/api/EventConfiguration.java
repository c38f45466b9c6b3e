package com.assaabloy.mobilekeys.api;

/**
 * Configure event reporting.
 * @see EventParameters
 */
public class EventConfiguration implements EventParameters {
    private final Integer customEventValue;

    EventConfiguration(Integer customEventValue) {
        this.customEventValue = customEventValue;
    }

    @Override
    public Integer customEventValue() {
        return customEventValue;
    }

    /**
     * Use a builder to simplify the construction of an EventConfiguration object.
     */
    public static class Builder {
        private Integer customEventValue = null;

        /**
         * @param customEventValue a value added to every event (none by default)
         * @return this builder
         */
        public Builder setCustomEventValue(Integer customEventValue) {
            this.customEventValue = customEventValue;

            return this;
        }

        /**
         * Builds the event parameters.
         *
         * @return event settings object
         */
        public EventConfiguration build() {
            return new EventConfiguration(customEventValue);
        }
    }
}
