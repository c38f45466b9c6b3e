package app.crypto;

/**
 * A card IO session.
 */
public abstract class CardSession {
    
    /**
     * Process an APDU for this session.
     * @param buffer the APDU buffer
     * @throws ApduStatusException the status to be returned
     */
    public abstract void process(ApduBuffer buffer) throws ApduStatusException;

    /**
     * Test the card session's capability for processing data input.
     * @return <code>true</code> by default
     */
    public boolean canProcess() {
        return true;
    }

    /**
     * Does nothing by default.
     */
    public void reset2() {
    }

    /**
     * Open a channel for this session.
     * @param address the address
     * @param length the address length
     * @return <code>null</code> by default
     */
    public ApduMarker openChannel(FixedByteArray address, byte length) {
        return null;
    }

    /**
     * Close the current card session.
     * @throws CardStatusException if the session could not be closed
     */
    public final void finish() throws CardStatusException {
        CardFacade.verify(this);
    }

    /**
     * Send data for this session. Length must be between 5 and 16.
     * @param buffer the data buffer
     * @param offset the data offset
     * @param length the data length
     * @throws CardStatusException if the length is out of range or the data could not be sent
     */
    public final void sendData(byte[] buffer, short offset, byte length) throws CardStatusException {
        if (length < (byte) 5 || length > (byte) 16) {
            CardStatusException.throwReason(CardStatusException.REASON_1);
        }
        CardFacade.selectWithData(this, buffer, offset, length);
    }

    /**
     * Test whether the current session is selected.
     * @return <code>true</code> if the current session is selected
     */
    public final boolean isSelected() {
        return CardFacade.isSelected(this);
    }

    /**
     * Reject a send request; always throws.
     * @param buffer the data buffer
     * @param offset the data offset
     * @param length the data length
     * @throws ApduStatusException always, with status 0x6A81
     */
    public static void rejectSend(byte[] buffer, short offset, byte length) throws ApduStatusException {
        ApduStatusException.throwStatus(CipherConstants.SW_FUNC_NOT_SUPPORTED);
    }
}
