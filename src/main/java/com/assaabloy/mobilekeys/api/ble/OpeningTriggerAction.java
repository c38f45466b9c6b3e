package com.assaabloy.mobilekeys.api.ble;

/**
 * What an {@link OpeningTrigger} decided to do with a scanned reader.
 */
public class OpeningTriggerAction {

    /**
     * The action to take.
     */
    public enum OpeningAction {
        /**
         * Do nothing.
         */
        NONE,
        /**
         * Open the reader.
         */
        OPEN
    }

    private static final OpeningTriggerAction NO_OPENING = new OpeningTriggerAction(OpeningAction.NONE, null, null);

    private final OpeningAction action;
    private final Reader reader;
    private final OpeningType openingType;

    private OpeningTriggerAction(OpeningAction action, Reader reader, OpeningType openingType) {
        this.action = action;
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction noOpening() {
        return NO_OPENING;
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(OpeningAction.OPEN, reader, openingType);
    }

    public OpeningAction action() {
        return action;
    }

    public Reader reader() {
        return reader;
    }

    public OpeningType openingType() {
        return openingType;
    }

    /**
     * @return the address of the reader, or null if there is no reader.
     */
    public String getReaderAddress() {
        return reader == null ? null : reader.address();
    }
}
