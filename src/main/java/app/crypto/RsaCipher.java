/*
 * Collects input into one RSA block and runs it through a Bouncy Castle RSA engine. The
 * constructor accepts only mode 12. processHeader must run first: it takes the key from a ready
 * EcKeyParams state and allocates a buffer of one input block. transformBlock appends data to that
 * buffer. transformData appends a last chunk, pads or rejects a short buffer, then processes the
 * whole buffer into the output.
 */
package app.crypto;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

public class RsaCipher extends ApduCodec {
    public AsymmetricBlockCipher engine;
    public BlockCipherPadding padding;
    public byte mode;
    public byte[] buffer;
    public short bufferLength;
    public boolean initialized;

    public RsaCipher(byte rsaMode) {
        mode = rsaMode;

        // Only mode 12 builds an engine; any other mode throws status 3, and padding is left null
        // either way.
        switch (mode) {
        case 12:
            engine = new RSAEngine();
            padding = null;
            break;
        default:
            StatusWordException.throwStatus((short) 3);
        }
    }

    @Override
    public void processHeader(ChannelState state, byte opcode) throws StatusWordException {
        if (state == null) {
            StatusWordException.throwStatus((short) 2);
        }

        if (!state.isReady()) {
            StatusWordException.throwStatus((short) 2);
        }

        if (!(state instanceof RsaKeyManager)) {
            StatusWordException.throwStatus((short) 1);
        }

        RsaKeyManager params = (RsaKeyManager) state;
        final boolean encryptRequested = opcode == 2;
        // Opcode 2 selects encryption and every other opcode decryption; the key comes from the
        // state's createParameters.
        engine.init(encryptRequested, params.createParameters());
        // The buffer holds exactly one engine input block, so a single processBlock call later
        // consumes everything collected.
        buffer = CardBuffers.newByteArray((short) engine.getInputBlockSize(), (byte) 2);
        // Resetting the count discards data from an earlier run, and the flag unlocks both
        // transform methods.
        bufferLength = (short) 0;
        initialized = true;
    }

    @Override
    public void processBody(ChannelState state, byte opcode, byte[] input, short offset, short length) throws StatusWordException {
        StatusWordException.throwStatus((short) 1);
    }

    @Override
    public byte readType() {
        return mode;
    }

    @Override
    public short transformData(byte[] input, short offset, short length, byte[] output, short outOffset) throws StatusWordException {
        if (!initialized) {
            StatusWordException.throwStatus((short) 4);
        }

        // Room for a full output block is checked before anything is buffered, so a short output
        // array leaves the buffer untouched.
        if (output.length - outOffset < engine.getOutputBlockSize()) {
            StatusWordException.throwStatus((short) 5);
        }

        transformBlock(input, offset, length, output, outOffset);
        // A partial block is only accepted when a padding is set
        if (bufferLength < engine.getInputBlockSize() && padding == null) {
            StatusWordException.throwStatus((short) 5);
        } else if (bufferLength < engine.getInputBlockSize()) {
            padding.addPadding(buffer, bufferLength);
        }

        try {
            // The whole buffer is processed, not just bufferLength bytes, which is why a short
            // buffer must first be padded or rejected.
            byte[] result = engine.processBlock(buffer, 0, (short) buffer.length);
            return ByteArrayUtils.copyRange(result, (short) 0, output, outOffset, (short) result.length);
        } catch (InvalidCipherTextException e) {
            StatusWordException.throwStatus((short) 5);
            return -1;
        }
    }

    @Override
    public short transformBlock(byte[] input, short offset, short length, byte[] output, short outOffset) throws StatusWordException {
        if (!initialized) {
            StatusWordException.throwStatus((short) 4);
        }

        // Example: a 128-byte buffer already holding 100 bytes accepts at most 28 more, so a
        // 30-byte chunk throws status 5.
        if (length > buffer.length - bufferLength) {
            // Data does not fit into the remaining buffer
            StatusWordException.throwStatus((short) 5);
        }

        bufferLength += ByteArrayUtils.copyRange(input, offset, buffer, bufferLength, length);
        // Returns the running total of buffered bytes, not the number copied by this call.
        return bufferLength;
    }
}
