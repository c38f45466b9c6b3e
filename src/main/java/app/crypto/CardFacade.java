/*
 * Routes static calls to one process-wide backend that starts as DefaultSecureChannel and can be
 * swapped for SecureChannelImpl by initBackend. Most methods forward to one part of that backend:
 * its status helper for byte, boolean, short and object arrays, its applet manager for selection,
 * APDU data and sessions, or the backend itself for reset, open, close, flush and mode. Every
 * caller shares the single backend field, so a swap affects all later calls.
 */
package app.crypto;

/**
 * Static facade over the card runtime backend.
 */
public class CardFacade {

    private static final short FLAG_MODE = 0x0202;

    /**
     * Shared by all static methods; not final because initBackend may replace it.
     */
    private static CardBackend backend = new DefaultSecureChannel();

    public static void initBackend() {
        // The instanceof test makes the swap happen at most once, so repeated calls keep the same
        // SecureChannelImpl and its state.
        if (!(backend instanceof SecureChannelImpl)) {
            backend = new SecureChannelImpl();
        }
    }

    public static byte readByte(Object buffer) {
        return backend.getStatus().classify(buffer);
    }

    public static void writeByte(byte b) {
        backend.getStatus().wipe(b);
    }

    public static boolean[] readBooleanArray(short length, byte flags) {
        return backend.getStatus().newBooleanArray(length, flags);
    }

    public static byte[] readByteArray(short length, byte flags) {
        return backend.getStatus().newByteArray(length, flags);
    }

    public static short[] readShortArray(short length, byte flags) {
        return backend.getStatus().newShortArray(length, flags);
    }

    public static Object[] readObjectArray(short length, byte flags) {
        return backend.getStatus().newObjectArray(length, flags);
    }

    public static FixedByteArray currentApdu() {
        return backend.getAppletManager().getSelectedAid();
    }

    public static FixedByteArray createApdu(byte[] buffer, short offset, byte length) {
        return backend.getAppletManager().findAid(buffer, offset, length);
    }

    public static void resetBackend() {
        backend.reset();
    }

    /**
     * Closes the backend; resetBackend is the method that calls backend.reset, and disconnect
     * opens the backend.
     */
    public static void reset() {
        backend.close();
    }

    public static void disconnect() {
        backend.open();
    }

    public static byte getMode() {
        return backend.getMode();
    }

    /**
     * Size and timeout limits are fixed at Short.MAX_VALUE rather than read from the backend.
     */
    public static short getMaxApduSize() {
        return Short.MAX_VALUE;
    }

    public static short getMaxDataSize() {
        return Short.MAX_VALUE;
    }

    public static FixedByteArray getLastResponse() {
        return backend.getAppletManager().getPreviousAid();
    }

    public static short getMaxRecordSize() {
        return Short.MAX_VALUE;
    }

    public static short getMaxChunkSize() {
        return Short.MAX_VALUE;
    }

    public static short getMaxTimeout() {
        return Short.MAX_VALUE;
    }

    /**
     * Finds the session for aid and opens a channel on it against the currently selected AID with
     * the given encryption type; returns null when the applet manager has no instance for aid.
     */
    public static ApduMarker transmit(FixedByteArray aid, byte encryptionType) {
        CardSession session = backend.getAppletManager().getAppletInstance(aid);
        if (session != null) {
            return session.openChannel(backend.getAppletManager().getSelectedAid(), encryptionType);
        }
        return null;
    }

    public static boolean isConnected() {
        return false;
    }

    public static void noop() {
        // Nothing to do
    }

    public static byte getStatus() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static boolean isSelected(FixedByteArray aid) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static void sendData(byte[] buffer, short offset, short length) {
        backend.getAppletManager().appendData(buffer, offset, length);
    }

    public static short receiveData(byte[] buffer, short length) {
        return backend.getAppletManager().getResponseBytes(buffer, length);
    }

    /**
     * Deselects the session with no AID, whereas selectWithData passes the buffer range as a
     * FixedByteArray.
     */
    public static void verify(CardSession session) throws CardStatusException {
        backend.getAppletManager().deselect(null, session);
    }

    public static void selectWithData(CardSession session, byte[] buffer, short offset, byte length) throws CardStatusException {
        backend.getAppletManager().deselect(new FixedByteArray(buffer, offset, length), session);
    }

    /**
     * wrap, unwrap and decrypt forward to the applet manager's select, processApdu and
     * selectByApdu respectively; ApduExecutor's response methods call these.
     */
    public static ByteEncodable wrap(FixedByteArray data) {
        return backend.getAppletManager().select(data);
    }

    public static ByteEncodable unwrap(ApduFields data) {
        return backend.getAppletManager().processApdu(data);
    }

    public static ByteEncodable decrypt(ApduFields data) {
        return backend.getAppletManager().selectByApdu(data);
    }

    public static boolean isSelected(app.crypto.CardSession session) {
        return backend.getAppletManager().isActiveInstance(session);
    }

    public static AppletManager getApplets() {
        return backend.getAppletManager();
    }

    public static void flush() {
        backend.flush();
    }

    public static void setMode(byte mode) {
        backend.setMode(mode);
    }

    public static byte getProtocol() {
        return backend.getLevel();
    }

    /**
     * Status code ApduExecutor reports when delivering an APDU to an applet fails.
     */
    public static final short ERROR_INTERNAL = 0x6444;
    public static final short ERROR_INVALID_DATA = 0x6424;
}
