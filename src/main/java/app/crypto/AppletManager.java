/*
 * Tracks applets by AID and routes command APDUs to the selected one. registerApplet stores an
 * AppletEntry that holds only a ResponseListener and marks its AID as pending. deselect then
 * attaches a CardSession to that entry and sets it to STATE_ACTIVE. select and selectByApdu reset
 * the currently active instance, switch activeInstance to the target and pass a SELECT command to
 * processApdu. processApdu rebuilds the APDU in responseBuffer, calls the session, and returns
 * whatever the applet appended through appendData, followed by a two-byte status word.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppletManager {
    /**
     * Registered AIDs mapped to their entries. Lookups scan the keys with equals or matchesExactly
     * instead of using map hashing.
     */
    private Map<FixedByteArray, AppletEntry> sessions;
    /**
     * AID that processApdu dispatches to. It changes only in select/selectByApdu, after the target
     * reports canProcess, and is nulled by reset.
     */
    private FixedByteArray activeInstance;
    /**
     * Holds the AID that was active before the most recent successful switch.
     */
    private FixedByteArray previousAid;
    /**
     * AID from the latest registerApplet. deselect(null, ...) falls back to it, and every
     * successful deselect clears it.
     */
    private FixedByteArray pendingAid;
    /**
     * Last command rebuilt by processApdu: CLA, INS, P1, P2, one length byte, then the data.
     * getResponseBytes reads from it.
     */
    private byte[] responseBuffer;
    /**
     * Output accumulator that appendData fills. It is emptied after each processApdu call.
     */
    private byte[] inBuffer;
    /**
     * Fill position in inBuffer, which is also the response length before the status word is
     * appended.
     */
    private short offset;
    /**
     * Two-byte scratch area for the status word reported when processing fails.
     */
    private byte[] statusWord;
    /**
     * Non-null only while select or selectByApdu is dispatching. The finally blocks reset it, so
     * isActiveInstance is true only for the session being called.
     */
    private CardSession currentSession;
    // CLA, INS, P1, P2 of a SELECT by AID command
    private static final byte[] SESSION_HEADER = new byte[]{0, (byte) 164, 4, 0};

    public AppletManager() {
        this.sessions = new HashMap<FixedByteArray, AppletEntry>();
        this.inBuffer = CardBuffers.newByteArray((short) 256, (byte) 1);
        this.offset = 0;
        this.statusWord = CardBuffers.newByteArray((short) 2, (byte) 1);
    }

    public FixedByteArray getSelectedAid() {
        return activeInstance;
    }

    public void setSelectedAid(FixedByteArray aid) {
        activeInstance = aid;
    }

    /**
     * Returns the stored key object whose bytes match the given range exactly, or null when no key
     * matches.
     */
    public FixedByteArray findAid(byte[] buffer, short offset, byte length) {
        for (FixedByteArray key : sessions.keySet()) {
            if (key.matchesExactly(buffer, offset, length)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Compares keys with equals and then fetches by the stored key. Returns null for an unknown
     * AID.
     */
    public AppletEntry getSession(FixedByteArray aid) {
        for (FixedByteArray key : sessions.keySet()) {
            if (key.equals(aid)) {
                return sessions.get(key);
            }
        }
        return null;
    }

    public FixedByteArray getPreviousAid() {
        return previousAid;
    }

    public ApduMarker openSession(FixedByteArray aid, byte mode) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public byte getSelectStatus() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public boolean hasAid(FixedByteArray aid) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public CardSession getAppletInstance(FixedByteArray aid) {
        if (aid == null) {
            return null;
        } else {
            AppletEntry session = getSession(aid);
            return session != null ? session.getInstance() : null;
        }
    }

    public ResponseListener getAppletContext(FixedByteArray aid) {
        if (aid == null) {
            return null;
        } else {
            AppletEntry session = getSession(aid);
            return session != null ? session.getContext() : null;
        }
    }

    /**
     * A duplicate AID is rejected with CardStatusException(4). A new entry has no CardSession
     * until deselect supplies one.
     */
    public void registerApplet(FixedByteArray aid, ResponseListener listener) {
        if (getSession(aid) != null) {
            throw new CardStatusException((short) 4);
        } else {
            sessions.put(aid, new AppletEntry(listener));
            pendingAid = aid;
        }
    }

    /**
     * The target is the given AID, or the pending AID when aid is null. Either way pendingAid is
     * cleared on success. If no entry is found, CardStatusException(4) is thrown and nothing
     * changes.
     */
    public void deselect(FixedByteArray aid, CardSession session) {
        AppletEntry target = null;
        if (aid == null && pendingAid != null) {
            target = getSession(pendingAid);
        } else if (aid != null) {
            target = getSession(aid);
        }

        if (target == null) {
            throw new CardStatusException((short) 4);
        } else {
            AppletEntry.setState(target, AppletEntry.STATE_ACTIVE);
            AppletEntry.setInstance(target, session);
            pendingAid = null;
        }
    }

    public ByteEncodable select(FixedByteArray aid) {
        CardSession session = getAppletInstance(aid);

        // The previous applet is reset first. Its exceptions are swallowed, so the switch still
        // goes ahead, and the finally block flushes CardBuffers state whenever flags are set.
        if (activeInstance != null) {
            try {
                getAppletInstance(activeInstance).reset2();
                CardBuffers.setByteValue((byte) 2);
            } catch (Exception e) {
            } finally {
                if (CardBuffers.getFlags() != 0)
                    CardBuffers.flushState();
            }
        }

        // For an unknown AID this returns null after the old instance has already been reset, and
        // activeInstance keeps its old value.
        if (session == null) {
            return null;
        } else {
            try {
                CardBuffers.setByteValue((byte) 1);
                // The selection fields are updated before processApdu because it looks up the
                // session through getSelectedAid.
                if (session.canProcess()) {
                    currentSession = session;
                    previousAid = activeInstance;
                    activeInstance = aid;
                    // For a 5-byte AID the command is 00 A4 04 00 05, then the 5 AID bytes, then
                    // 00, making 11 bytes in total.
                    return processApdu(new ResponseData(buildSelectResponse(aid)));
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Any failure yields null. If it happens after the fields were updated,
                // activeInstance stays switched to the new AID.
                return null;
            } finally {
                if (CardBuffers.getFlags() != 0)
                    CardBuffers.flushState();
                currentSession = null;
            }
        }
    }

    public ByteEncodable selectByApdu(ApduFields apdu) {
        // The whole data field of the APDU is taken as the AID.
        FixedByteArray aid = new FixedByteArray(apdu.getData(), (short) 0, (byte) apdu.getData().length);
        CardSession session = getAppletInstance(aid);
        if (activeInstance != null) {
            try {
                getAppletInstance(this.activeInstance).reset2();
                CardBuffers.setByteValue((byte) 2);
            } catch (Exception e) {
            } finally {
                if (CardBuffers.getFlags() != 0)
                    CardBuffers.flushState();
            }
        }

        if (session == null) {
            return null;
        } else {
            try {
                if (session.canProcess()) {
                    currentSession = session;
                    previousAid = activeInstance;
                    activeInstance = aid;
                    // The caller's own APDU is forwarded instead of a freshly built SELECT.
                    return processApdu(apdu);
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (CardBuffers.getFlags() != 0)
                    CardBuffers.flushState();
                currentSession = null;
            }
        }
    }

    // Builds a SELECT by AID command for the given AID
    private byte[] buildSelectResponse(FixedByteArray aid) throws IOException {
        byte[] buffer = new byte[64];
        // copyTo writes the AID at index 0 of the 64-byte scratch array and returns its length,
        // which becomes the Lc byte.
        byte len = aid.copyTo(buffer, (short) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SESSION_HEADER);
        out.write(len);
        out.write(buffer, 0, len);
        // Trailing Le byte of zero.
        out.write(0);
        return out.toByteArray();
    }

    /**
     * With no session for the selected AID, the reply is 69 85 and the accumulator is left
     * untouched.
     */
    public synchronized ByteEncodable processApdu(ApduFields apdu) throws CardStatusException {
        CardSession session = getAppletInstance(getSelectedAid());
        ByteEncodable responseData = null;

        ByteArrayUtils.fillBytes(statusWord, (short) 0, (short) 2, (byte) 0);
        if (session == null) {
            responseData = new BinaryData(new byte[] { 0x69, (byte) 0x85 });
        } else {
            try {
                // Copy vars
                responseBuffer = CardBuffers
                        .newByteArray((short) (5 + apdu.getDataLength()),
                                (byte) 1);
                responseBuffer[0] = apdu.getCla();
                responseBuffer[1] = apdu.getIns();
                responseBuffer[2] = apdu.getP1();
                responseBuffer[3] = apdu.getP2();
                // Only the low eight bits of the data length are kept in the length byte.
                responseBuffer[4] = (byte) apdu.getDataLength();
                if (apdu.getDataLength() > 0) {
                    ByteArrayUtils.copyRange(apdu.getData(), (short) 0, responseBuffer, (short) 5,
                            (short) apdu.getDataLength());
                }

                // Call applet
                session.process(new ApduBuffer(responseBuffer));

                // Expected length shorter than the collected response
                if (apdu.getLe() > 0 && apdu.getLe() < offset) {
                    // This exception is caught below, and its code becomes the status word.
                    ApduBaseException.throwBaseCode(CipherConstants.SW_WRONG_LENGTH);
                }

                // Status
                byte[] response = CardBuffers
                        .newByteArray((short) (offset + 2), (byte) 1);
                // Output plus status. If the applet appended 3 bytes, offset is 3 and the reply is
                // 5 bytes: the output followed by SW_NO_ERROR.
                ByteArrayUtils.copyRange(inBuffer, (short) 0, response, (short) 0, offset);
                ByteArrayUtils.writeShort(response, offset, CipherConstants.SW_NO_ERROR);
                responseData = new BinaryData(response);
            } catch (Throwable t) {
                // SW_UNKNOWN is the default. It is replaced when the throwable carries its own
                // status word or code.
                ByteArrayUtils.writeShort(statusWord, (short) 0, CipherConstants.SW_UNKNOWN);
                if (t instanceof ApduStatusException2) {
                    ByteArrayUtils
                            .writeShort(statusWord, (short) 0, ((ApduStatusException2) t).getStatusWord());
                } else if (t instanceof ApduBaseException) {
                    ByteArrayUtils.writeShort(statusWord, (short) 0, ((ApduBaseException) t).getCode());
                }

                byte[] response = CardBuffers
                        .newByteArray((short) (offset + 2), (byte) 1);
                // Output collected before the failure is still returned, ahead of the error
                // status.
                ByteArrayUtils.copyRange(inBuffer, (short) 0, response, (short) 0, offset);
                ByteArrayUtils.writeShort(response, offset, ByteArrayUtils.readShort(statusWord, (short) 0));
                responseData = new BinaryData(response);
            }
            // Runs on both the success and failure paths so that the next command starts with an
            // empty accumulator.
            ByteArrayUtils.fillBytes(inBuffer, (short) 0, (short) 255, (byte) 0);
            offset = 0;
        }
        return responseData;
    }

    /**
     * Returns 0 when the stored length byte is zero. Otherwise it copies responseBuffer from the
     * given offset to its end, into the same offset of buffer. For 3 data bytes and offset 5 it
     * copies and returns 3.
     */
    public short getResponseBytes(byte[] buffer, short offset) {
        if (responseBuffer[4] == 0)
            return 0;
        ByteArrayUtils
                .copyRange(responseBuffer, offset, buffer, offset, (short) (responseBuffer.length - offset));
        return (short) (responseBuffer.length - offset);
    }

    public void appendData(byte[] buffer, short offset, short length) {
        // The value copyRange returns becomes the new fill position, which later serves as the
        // response length.
        this.offset = ByteArrayUtils.copyRange(buffer, offset, inBuffer, (short) this.offset, length);
    }

    public boolean isActiveInstance(CardSession session) {
        return session == currentSession;
    }

    /**
     * Drops the selection, pending state and collected output but keeps the registrations.
     * CardBuffers errors are ignored.
     */
    public void reset() {
        try {
            CardBuffers.setByteValue((byte) 2);
        } catch (Exception e) {
        }
        try {
            CardBuffers.setByteValue((byte) 1);
        } catch (Exception e) {
        }
        ByteArrayUtils.fillBytes(inBuffer, (short) 0, (short) inBuffer.length, (byte) 0);
        this.offset = 0;
        this.activeInstance = null;
        this.previousAid = null;
        this.pendingAid = null;
    }

    public void clear() {
        reset();
        // Also forgets every registered applet.
        this.sessions.clear();
    }

    /**
     * Registry record for one AID. The listener-only constructor starts in STATE_CONTEXT, and
     * deselect later moves the entry to STATE_ACTIVE with its CardSession.
     */
    public static class AppletEntry {

        public static final byte STATE_NEW = 0;
        public static final byte STATE_CONTEXT = 1;
        public static final byte STATE_LOADED = 2;
        public static final byte STATE_ACTIVE = 3;
        private byte state;
        private CardSession instance;
        private ResponseListener context;

        public AppletEntry(CardSession instance, byte state) {
            this.instance = instance;
            this.state = state;
        }

        public AppletEntry(ResponseListener context) {
            this.context = context;
            this.state = STATE_CONTEXT;
        }

        public byte getState() {
            return state;
        }

        public CardSession getInstance() {
            return instance;
        }

        public ResponseListener getContext() {
            return context;
        }

        /**
         * Static setters return the value they assign.
         */
        public static byte setState(AppletEntry entry, byte state) {
            return entry.state = state;
        }

        public static CardSession setInstance(AppletEntry entry, CardSession instance) {
            return entry.instance = instance;
        }
    }
}
