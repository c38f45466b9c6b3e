package app.crypto;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedChannel extends AeadBuffer {
    private static final Logger LOG = LoggerFactory.getLogger(EncryptedChannel.class);

    private AesCbcCipher cipher;
    private boolean passThrough = false;

    public EncryptedChannel(short pos) {
        super(pos);
    }

    public static void dispatch(byte[] move, short i, byte cardAid) {
        short bufferPos = ByteArrayUtils.readShort(move, (short) ((i + move[i] + 4)));
        EncryptedChannel channel = new EncryptedChannel(bufferPos);
        channel.sendData(move, (short) (i + 1), move[i]);
    }

    public void setup(DataBlocks blocks, AesCbcCipher cipher) {
        this.cipher = cipher;
        if (blocks.hasParts()) {
            byte[][] parts = blocks.getParts();
            encryptData(parts[0], (short) 0, (short) 0, (short) 0, (short) parts[0].length);
            for (int i = 1; i < parts.length; i++) {
                encryptData(parts[i], (short) 0, getResponseLength(), (short) 0, (short) parts[i].length);
                setOffsets((short) 0, getResponseLength());
            }
        }
        if (blocks.hasData()) {
            writeArray(blocks.getData(), (short) 0);
            passThrough = true;
        }
    }

    @Override
    public short processBlock(short outBufferPos, short bufferPos, byte[] outBuffer, short pos, short length) {
        if (passThrough) {
            return super.processBlock(outBufferPos, bufferPos, outBuffer, pos, length);
        }
        byte[] buffer = new byte[length];
        decryptData(outBufferPos, bufferPos, buffer, (short) 0, length);
        byte[] decrypted = cipher.decryptCts(buffer);
        for (int src = 0, dst = pos; src < decrypted.length; src++, dst++) {
            outBuffer[dst] = decrypted[src];
        }
        Arrays.fill(decrypted, (byte) 0);
        return (short) (pos + length);
    }

    @Override
    public void writeShort(short outBufferPos, short bufferPos, short length) {
        if (passThrough) {
            super.writeShort(outBufferPos, bufferPos, length);
            return;
        }
        byte[] buffer = new byte[length];
        decryptData(outBufferPos, bufferPos, buffer, (short) 0, length);
        byte[] encrypted = cipher.encryptCts(buffer);
        Arrays.fill(buffer, (byte) 0);
        encryptData(encrypted, (short) 0, outBufferPos, bufferPos, length);
    }

    @Override
    public void writeBlock(short outBufferPos, short bufferPos, short length, byte[] buffer, short pos) {
        LOG.debug(StringDecoder.decodeSimple("", '.', '\u0003'));
        if (passThrough) {
            super.writeBlock(outBufferPos, bufferPos, length, buffer, pos);
        } else {
            writeShort(outBufferPos, bufferPos, length);
        }
    }
}
