package app.crypto;

/**
 * CrcChannel provides cyclic-redundancy checks (CRC). These are stored as
 * a standard 2-byte value.
 */
public class CrcChannel extends SecureChannel3 {

    public static final byte CHECKSUM_SIZE = (byte) 2;
    
    private byte[] checksum;
    
    public CrcChannel(){
        super();
        
        checksum = CardBuffers.newByteArray(CHECKSUM_SIZE, (byte) 2);
    }
    
    @Override
    public byte getType() {
        return 1;
    }
    
    @Override
    public void process(byte[] ssc, short offset, short length) throws StatusWordException {
        if(length != CHECKSUM_SIZE)
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
        
        ByteArrayUtils.copyRange(ssc, offset, checksum, (short) 0, length);
    }

    @Override
    public short transform(byte[] srcData, short offset, short length, byte[] dstBuffer, short dstOffset) {
        // Update with incoming data
        update(srcData, offset, length);
        
        // Take the end result and complement it
        short crc = (short) ~ByteArrayUtils.readShort(checksum, (short) 0);
        ByteArrayUtils.writeShort(checksum, (short) 0, crc);
        
        // put the checksum onto the destination
        ByteArrayUtils.copyBytes(checksum, (short) 0, dstBuffer, dstOffset, CHECKSUM_SIZE);
        
        // Reset the checksum buffer
        ByteArrayUtils.fillBytes(checksum, (short) 0, CHECKSUM_SIZE, (byte) 0);
        
        return (short) CHECKSUM_SIZE;
    }
    
    @Override
    public void update(byte[] srcData, short srcOffset, short srcLength) {
        updateCrc(srcData, srcOffset, srcLength);
    }
    
    /**
     * updateCrc appends a block of data to the CRC using inline bit-wise operations.
     * 
     * @param srcData Buffer holding the data
     * @param srcOffset Offset of the data in the buffer
     * @param srcLength Length of the data
     */
    public void updateCrc(byte[] srcData, short srcOffset, short srcLength) {
        short value = ByteArrayUtils.readShort(checksum, (short) 0);
        
        // CRC-16-CCITT (0x1021)
        
        // Iterate over the source array, transforming as we go.
        for(short i=srcOffset; i < (short) (srcOffset + srcLength); i++){
            short temp = (short) (srcData[i] << 8);
            
            for(short j=0; j<8; j++){
                if(((short) (value ^ temp) & 0x8000) != 0)
                    value = (short) ((short) (value << 1) ^ 0x1021);
                else
                    value = (short) (value << 1);
                temp = (short) (temp << 1);
            }
        }
        
        ByteArrayUtils.writeShort(checksum, (short) 0, value);
    }
    
}
