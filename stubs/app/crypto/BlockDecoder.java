package app.crypto;

/**
 * Stand-in for the Seos applet, the card's own program on the software secure element (a device, not part
 * of this SDK). It installs itself with the card runtime the way EncryptedChannel.dispatch installs the
 * file system applet and answers the SELECT of its AID; other instructions are refused with 6D00.
 */
public class BlockDecoder extends CardSession {

    private BlockDecoder() {
    }

    /**
     * Installs the applet: {@code data[offset]} is the length of the AID that follows it.
     */
    public static void initialize(byte[] data, short offset, byte length) {
        new BlockDecoder().sendData(data, (short) (offset + 1), data[offset]);
    }

    /**
     * Takes the AKE key for the key exchange; the stand-in does not use it.
     */
    public static void setSharedKeys(AkeKey key) {
    }

    @Override
    public void process(ApduBuffer apdu) throws ApduStatusException {
        if (isSelected()) {
            return;
        }
        ApduStatusException.throwStatus(CipherConstants.SW_INS_NOT_SUPPORTED);
    }
}
