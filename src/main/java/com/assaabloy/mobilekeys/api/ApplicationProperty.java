package com.assaabloy.mobilekeys.api;

/**
 * A property of the application sent to the server with endpoint setup and application startup.
 */
public class ApplicationProperty {

    /**
     * The properties an application can send.
     */
    public enum Key {
        PUSH_ID
    }

    private final Key key;
    private final String value;

    public ApplicationProperty(Key key, String value) {
        this.key = key;
        this.value = value;
    }

    public Key key() {
        return key;
    }

    public String value() {
        return value;
    }
}
