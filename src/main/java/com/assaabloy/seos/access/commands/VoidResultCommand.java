package com.assaabloy.seos.access.commands;

/**
 * A command without response data.
 */
abstract class VoidResultCommand implements Command<Void> {

    @Override
    public Void parseResponse(byte[] responseData) {
        return null;
    }

    @Override
    public boolean supportsSecureMessaging() {
        return true;
    }
}
