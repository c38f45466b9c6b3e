package app.crypto;

/**
 * The end-of-transaction frame the phone sends the reader: a status byte and the end payload.
 */
public class StatusFrame extends ApduResponse {

    public StatusFrame(byte status) {
        super(status);
    }

    /**
     * @param response the last response APDU, ending with its status word
     */
    public static StatusFrame fromCode(byte[] response) {
        int statusWord = response != null && response.length >= 2
                ? ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF)
                : -1;
        return new StatusFrame(fromStatusWord(statusWord).getStatus());
    }

    public void setEotPayload(byte[] payload) {
        setData(payload);
    }
}
