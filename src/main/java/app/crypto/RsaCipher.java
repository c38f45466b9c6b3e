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
            StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
        }
    }

    @Override
    public void processHeader(ChannelState state, byte opcode) throws StatusWordException {
        if (state == null) {
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }

        if (!state.isReady()) {
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }

        if (!(state instanceof RsaKeyManager)) {
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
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
        StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
    }

    @Override
    public byte readType() {
        return mode;
    }

    @Override
    public short transformData(byte[] input, short offset, short length, byte[] output, short outOffset) throws StatusWordException {
        if (!initialized) {
            StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
        }

        // Room for a full output block is checked before anything is buffered, so a short output
        // array leaves the buffer untouched.
        if (output.length - outOffset < engine.getOutputBlockSize()) {
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
        }

        transformBlock(input, offset, length, output, outOffset);
        // A partial block is only accepted when a padding is set
        if (bufferLength < engine.getInputBlockSize() && padding == null) {
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
        } else if (bufferLength < engine.getInputBlockSize()) {
            padding.addPadding(buffer, bufferLength);
        }

        try {
            // The whole buffer is processed, not just bufferLength bytes, which is why a short
            // buffer must first be padded or rejected.
            byte[] result = engine.processBlock(buffer, 0, (short) buffer.length);
            return ByteArrayUtils.copyRange(result, (short) 0, output, outOffset, (short) result.length);
        } catch (InvalidCipherTextException e) {
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
            return -1;
        }
    }

    @Override
    public short transformBlock(byte[] input, short offset, short length, byte[] output, short outOffset) throws StatusWordException {
        if (!initialized) {
            StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
        }

        // Example: a 128-byte buffer already holding 100 bytes accepts at most 28 more, so a
        // 30-byte chunk throws status 5.
        if (length > buffer.length - bufferLength) {
            // Data does not fit into the remaining buffer
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
        }

        bufferLength += ByteArrayUtils.copyRange(input, offset, buffer, bufferLength, length);
        // Returns the running total of buffered bytes, not the number copied by this call.
        return bufferLength;
    }
}
