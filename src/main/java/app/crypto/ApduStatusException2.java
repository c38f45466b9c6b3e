/*
 * Checked exception that keeps a two-byte status word in a small byte array; throwStatus creates
 * and throws one in a single call.
 */
package app.crypto;

public class ApduStatusException2 extends Exception {
    private byte[] statusWord;

    public ApduStatusException2(short statusWord) {
        this.statusWord = CardBuffers.newByteArray((short) 2, (byte) 1);
        ByteArrayUtils.writeShort(this.statusWord, (short) 0, statusWord);
    }

    public short getStatusWord() {
        return ByteArrayUtils.readShort(statusWord, (short) 0);
    }

    public void setStatusWord(short statusWord) {
        // The high byte goes to index 0 and the low byte to index 1, so 0x6A82 is stored as 0x6A
        // then 0x82.
        ByteArrayUtils.fillBytes(this.statusWord, (short) 0, (short) 1, (byte) (statusWord >>> 8));
        ByteArrayUtils.fillBytes(this.statusWord, (short) 1, (short) 1, (byte) statusWord);
    }

    public static void throwStatus(short statusWord) throws ApduStatusException2 {
        throw new ApduStatusException2(statusWord);
    }
}
