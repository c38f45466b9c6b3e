/*
 * Symmetric block-cipher codec that builds a Bouncy Castle buffered cipher from a mode byte and a
 * BlockCipherSpec key. processHeader or processBody must be called first: both rebuild and
 * initialize the cipher (processBody with the input as IV) and set initialized. transformBlock
 * then streams data without finishing, and transformData closes the operation with doFinal, so a
 * message can be fed in pieces and ended by one final call.
 */
package app.crypto;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class BlockCipherEngine extends ApduCodec {

    /**
     * Replaced on every setupCipher call, so a new header or body discards any partly processed
     * data.
     */
    public BufferedBlockCipher cipher;
    public boolean initialized;
    /**
     * Chooses the cipher construction in setupCipher and the IV length rule in processBody.
     */
    public byte mode;

    public BlockCipherEngine(byte mode) {
        this.mode = mode;
    }

    @Override
    public void processHeader(ChannelState state, byte sequence) throws StatusWordException {
        setupCipher(state);
        // Bouncy Castle treats true as encrypt, so sequence 2 encrypts and any other value
        // decrypts; no IV is supplied here.
        cipher.init(sequence == 2, ((BlockCipherSpec) state).createParameters());
        this.initialized = true;
    }

    @Override
    public void processBody(ChannelState state, byte sequence, byte[] buffer, short offset, short length) throws StatusWordException {
        // Modes 1 to 4 are the CBC variants and accept only an 8-byte IV; modes 5 to 8 have no CBC
        // layer and are refused; other values such as 0xd and 0xe pass with any length and reach
        // setupCipher.
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (length != 8) {
                    StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                break;
        }
        // This mode uses input as initialization vector.
        setupCipher(state);
        // Sized to length, so the IV is exactly the input range; for mode 1 with length 8 it holds
        // buffer[offset] through buffer[offset + 7].
        byte[] initVector = CardBuffers.newByteArray(length, (byte) 1);
        // Copy initialization vector.
        ByteArrayUtils.copyRange(buffer, offset, initVector, (short) 0, length);
        cipher.init(sequence == 2, new ParametersWithIV(
                ((BlockCipherSpec) state).createParameters(), initVector));
        this.initialized = true;
    }

    @Override
    public byte readType() {
        return mode;
    }

    @Override
    public short transformData(
            byte[] buffer, short offset, short length, byte[] responseBuffer, short responseOffset
    ) throws StatusWordException {
        if (!this.initialized) {
            StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
        }
        // To make sure any output is operated on finalize, two calls are needed.
        short processed = (short) this.cipher.processBytes(buffer, offset, length, responseBuffer, responseOffset);
        // doFinal writes after the bytes processBytes produced and resets the cipher; its
        // exceptions, such as bad padding on decrypt or unaligned input in unpadded modes, become
        // STATUS_ILLEGAL_USE. With an 8-byte block, a mode 4 encrypt of 5 bytes gives processBytes
        // 0, doFinal pads and writes 8, result 8.
        try {
            return (short) (
                    processed + this.cipher.doFinal(responseBuffer, responseOffset + processed)
            );
        } catch (Exception e) {
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_USE);
        }
        // Should have thrown exception on error
        return -1;
    }

    @Override
    public short transformBlock(
            byte[] buffer, short offset, short length, byte[] responseBuffer, short responseOffset
    ) throws StatusWordException {
        if (!this.initialized) {
            StatusWordException.throwStatus(StatusWordException.STATUS_INVALID_INIT);
        }
        // Process the input without finalizing, and save the result to the buffer.
        return (short) this.cipher.processBytes(buffer, offset, length, responseBuffer, responseOffset);
    }

    /**
     * A null or not-ready state gives STATUS_UNINITIALIZED_KEY, and a state that is not a
     * BlockCipherSpec gives STATUS_ILLEGAL_VALUE, before any cipher is built.
     */
    private void setupCipher(ChannelState state) {
        if (state == null) {
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }
        if (!state.isReady()) {
            StatusWordException.throwStatus(StatusWordException.STATUS_UNINITIALIZED_KEY);
        }
        if (!(state instanceof BlockCipherSpec)) {
            StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
        }
        BlockCipherSpec spec = (BlockCipherSpec) state;
        // Setup the cipher corresponding to the mode
        switch (mode) {
            // Modes 1 to 4 wrap the engine in CBC with no, zero-byte, ISO 7816-4 or PKCS7 padding;
            // 5 to 8 use the same paddings on the bare engine; 0xd matches 1 and 0xe matches 5;
            // anything else gives STATUS_NO_SUCH_ALGORITHM.
            case 0x1:
                this.cipher = new BufferedBlockCipher(new CBCBlockCipher(spec.createEngine()));
                break;
            case 0x2:
                this.cipher = new PaddedBufferedBlockCipher(
                        new CBCBlockCipher(spec.createEngine()),
                        new ZeroBytePadding());
                break;
            case 0x3:
                this.cipher = new PaddedBufferedBlockCipher(
                        new CBCBlockCipher(spec.createEngine()),
                        new ISO7816d4Padding());
                break;
            case 0x4:
                this.cipher = new PaddedBufferedBlockCipher(
                        new CBCBlockCipher(spec.createEngine()),
                        new PKCS7Padding());
                break;
            case 0x5:
                this.cipher = new BufferedBlockCipher(spec.createEngine());
                break;
            case 0x6:
                this.cipher = new PaddedBufferedBlockCipher(
                        spec.createEngine(),
                        new ZeroBytePadding());
                break;
            case 0x7:
                this.cipher = new PaddedBufferedBlockCipher(
                        spec.createEngine(),
                        new ISO7816d4Padding());
                break;
            case 0x8:
                this.cipher = new PaddedBufferedBlockCipher(
                        spec.createEngine(),
                        new PKCS7Padding());
                break;
            case 0xd:
                this.cipher = new BufferedBlockCipher(new CBCBlockCipher(spec.createEngine()));
                break;
            case 0xe:
                this.cipher = new BufferedBlockCipher(spec.createEngine());
                break;
            default:
                StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
                break;
        }
    }
}
