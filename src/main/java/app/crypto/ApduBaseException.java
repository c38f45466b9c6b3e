/*
 * Runtime exception that carries a 16-bit code stored high byte first in a two-byte array; the
 * constructor writes it, getCode reads it back and setCode overwrites both bytes.
 */
package app.crypto;

public class ApduBaseException extends RuntimeException{

    private byte[] buffer = CardBuffers.newByteArray((short) 2, (byte) 1);
    public ApduBaseException(short codeToSet) {
        ByteArrayUtils.writeShort(buffer, (short) 0, codeToSet);
    }

    public short getCode(){
        return ByteArrayUtils.readShort(buffer, (short) 0);
    }

    public void setCode(short newCode){
        // High byte goes first, matching the order readShort uses in getCode.
        ByteArrayUtils.fillBytes(buffer, (short) 0,(short) 1, (byte)(newCode>>>8));
        ByteArrayUtils.fillBytes(buffer, (short) 1, (short) 1, (byte)newCode);
    }

    public static void throwBaseCode(short code)
            throws ApduBaseException {
        throw new ApduBaseException(code);
    }

}
