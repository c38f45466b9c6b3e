package com.assaabloy.mobilekeys.api.internal.readback;

import java.util.List;

/**
 * APDUs of a readback session: the commands from the server, or the endpoint's responses.
 */
public class Apdus {
    private final String sessionId;
    private final List<String> readbackApdus;

    public Apdus(String sessionId, List<String> readbackApdus) {
        this.sessionId = sessionId;
        this.readbackApdus = readbackApdus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<String> getReadbackApdus() {
        return readbackApdus;
    }
}
