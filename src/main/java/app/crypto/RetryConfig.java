/*
 * Holds an immutable set of retry settings: maximum retries, timeout, delay between retries and
 * their time unit, built through the nested Builder. Builder fields that are not set keep their
 * defaults of 2 retries, timeout 3000 and delay 3, all in milliseconds.
 */
package app.crypto;

import java.util.concurrent.TimeUnit;

public final class RetryConfig {

    private final int maxRetries;
    private final int timeout;
    private final int retryDelay;
    private final TimeUnit timeUnit;

    /**
     * Returns a finished config from an untouched Builder, so every value is a default; use new
     * Builder() to change values.
     */
    public static RetryConfig builder() {
        return new Builder().build();
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private RetryConfig(int maxRetries, int timeout, int retryDelay, TimeUnit timeUnit) {
        this.maxRetries = maxRetries;
        this.timeout = timeout;
        this.retryDelay = retryDelay;
        this.timeUnit = timeUnit;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public static final class Builder {

        private static final int DEFAULT_MAX_RETRIES = 2;
        private static final int DEFAULT_TIMEOUT = 3000;
        private static final int DEFAULT_RETRY_DELAY = 3;
        private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;

        private int maxRetries = DEFAULT_MAX_RETRIES;
        private int timeout = DEFAULT_TIMEOUT;
        /**
         * With the default unit, a delay of 3 means 3 milliseconds.
         */
        private int retryDelay = DEFAULT_RETRY_DELAY;
        private TimeUnit timeUnit = DEFAULT_TIME_UNIT;

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setRetryDelay(int retryDelay) {
            this.retryDelay = retryDelay;
            return this;
        }

        public Builder setTimeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        /**
         * No checks are made: zero, negative values and a null unit pass through as given.
         */
        public RetryConfig build() {
            return new RetryConfig(maxRetries, timeout, retryDelay, timeUnit);
        }
    }
}
