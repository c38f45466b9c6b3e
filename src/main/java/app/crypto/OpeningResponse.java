/*
 * Parses a reader's opening reply: the first byte is a status code mapped to an OpeningStatus, and
 * any remaining bytes form the payload. For example, {1, 0x10, 0x20} gives code 1, SUCCESS and
 * payload {0x10, 0x20}.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;

public class OpeningResponse {
    private final byte code;
    private final byte[] payload;
    private final OpeningStatus status;

    public OpeningResponse(byte[] data) {
        this.code = firstByte(data);
        this.payload = this.dropFirstByte(data);
        this.status = this.toOpeningStatus(this.code);
    }

    /**
     * In this code-only form the payload stays null, while the array constructor always yields a
     * non-null array.
     */
    public OpeningResponse(byte code) {
        this.code = code;
        this.payload = null;
        this.status = this.toOpeningStatus(code);
    }

    /**
     * Codes 4 to 6 are exactly the ones mapped to TIMED_OUT; every other code, including -1, is
     * not retryable.
     */
    public boolean isRetryable() {
        return this.code <= 6 && this.code >= 4;
    }

    public OpeningStatus getStatus() {
        return this.status;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte getCode() {
        return this.code;
    }

    private OpeningStatus toOpeningStatus(byte code) {
        switch (code) {
            case 1:
                return OpeningStatus.SUCCESS;
            case 2:
                return OpeningStatus.REJECTED;
            case 3:
                return OpeningStatus.READER_ANTI_PASSBACK;
            case 4:
            case 5:
            case 6:
                return OpeningStatus.TIMED_OUT;
            case 7:
                return OpeningStatus.READER_FAILURE;
            default:
                return OpeningStatus.READER_FAILURE;
        }
    }

    /**
     * Null or empty input yields -1, which toOpeningStatus sends to the default READER_FAILURE
     * branch.
     */
    private byte firstByte(byte[] data) {
        return data != null && data.length > 0 ? data[0] : -1;
    }

    /**
     * Returns an empty array for null or one-byte input; otherwise it copies bytes 1 to n-1, with
     * i indexing the output and c running one position ahead in the input.
     */
    private byte[] dropFirstByte(byte[] data) {
        byte[] col = new byte[0];
        if (data != null && data.length > 1) {
            col = new byte[data.length - 1];
            int i = 0;

            for(int c = 1; i < data.length - 1; ++c) {
                col[i] = data[c];
                ++i;
            }

            return col;
        } else {
            return col;
        }
    }
}
