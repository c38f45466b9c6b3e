/*
 * Keeps a MAC chaining state for a secure messaging session, and uses it to wrap commands and
 * check responses. create derives encryption and MAC keys by repeated hashing of the nonces, then
 * builds the starting state from halves of the two randoms. Before each MAC, an 8-byte big-endian
 * counter at the end of that state is advanced by a step chosen from the previous and next session
 * state. The state, followed by padded input, then goes through cmac, and eight bytes of the
 * result are kept. transmit computes the command MAC, and onResponse recomputes and checks the
 * response MAC and the secured status word.
 */
package app.crypto;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecureSession extends SymmetricCipherBase
{


    /**
     * INITIALIZED holds only after construction, reset or setSessionState. computeMac moves to
     * COMMAND and verifyMac to RESPONSE.
     */
    public enum SessionState2
    {
        INITIALIZED,
        COMMAND,
        RESPONSE;

        /**
         * Enum.valueOf needs the exact constant name and throws IllegalArgumentException for any
         * other string.
         */
        public static SessionState2 parse(String string)
        {
            return Enum.valueOf(SessionState2.class, string);
        }

    }

    private static final Logger logger = LoggerFactory.getLogger(SecureSession.class);

    /**
     * Width of the counter kept in the last bytes of macState, read and written as one long.
     */
    private static final int counterLength = 8;

    /**
     * Fixed 16-byte length used to cut both derived keys, whatever alg.keySize() returns.
     */
    private static final int keyLength = 0x10;

    /**
     * Fixed prefix at the start of every key-derivation input, written before the round counter.
     */
    private static final byte[] zeroBlock = HexUtils.toBytes("000000");

    /**
     * Fills a buffer with 0x80 followed by zeros. padData applies it to a separate buffer and then
     * appends that buffer.
     */
    private final BlockCipherPadding padding = new ISO7816d4Padding();

    private final EncryptionAlgorithm algorithm;
    /**
     * Holds rMac as encryptionKey and the transport key as macKey. It stays null until both keys
     * are given at construction or through setSessionKeys.
     */
    private SymmetricKeyPair keyPair;

    // used for resetting 'macState'
    private byte[] initialData;
    // message authentication code (initialized using initial data)
    private byte[] macState;

    private SessionState2 sessionState = SessionState2.INITIALIZED;

    private SecureSession(EncryptionAlgorithm algorithm, SymmetricKey encryptionKey, SymmetricKey macKey, byte[] initialData)
    {
        this(algorithm, encryptionKey, macKey, null, null, initialData);
    }

    public SecureSession(EncryptionAlgorithm algorithm, SymmetricKey encryptionKey, SymmetricKey macKey, SymmetricKey rMac,
                         SymmetricKey transportKey, byte[] initialData)
    {
        // Passes the encryption key, the MAC key and a zero block of the cipher's block size to
        // the base class.
        super(encryptionKey, macKey, true, new byte[algorithm.blockSize()]);

        this.algorithm = algorithm;
        this.initialData = ArrayUtils.copy(initialData);
        this.macState = ArrayUtils.copy(initialData);

        // Both extra keys must be non-null to form a pair; a single one is dropped.
        if (rMac != null && transportKey != null)
        {
            this.keyPair = new SymmetricKeyPair(rMac, transportKey);
        }
    }


    @Override
    public TagList transmit(final ApduCommand command, byte[] aData, Byte aLe)
    {
        // outer secure layer: T7x[Encrypted(command)], T8x[MAC(command)], TLe[..]

        TlvEntry t7x = TlvEntry.of(TagList.TagType.CRYPTOGRAM, unwrapData(aData));
        TlvEntry tLe = TlvEntry.ofCommand(TagList.TagType.LENGTH_EXPECTED);

        byte[] s3 = new FluentOutputStream()
                .write(t7x.toEncodedBytes())
                .write(tLe.toEncodedBytes())
                .toByteArray();

        // MAC({CLA,INS,P1,P2}, {encrypted data}, {TLE})
        TlvEntry t8x = new TlvEntry(TagList.TagType.MAC, computeMac(command.getHeader(), s3));

        logger.debug("Securing apdu content {}, {}, {}", HexUtils.toHex(aData), t7x, t8x);

        return new TagList(t7x, tLe, t8x);
    }


    @Override
    public void onResponse(TagList response, StatusWord plainStatusWord)
    {
        // verifyMac advances the counter before the comparison, so the state moves on even when
        // the check fails.
        byte[] mac = response.findTag(TagList.TagType.MAC).getData();

        MacUtils.verifyMac(verifyMac(response.toBytesWithoutMac()), mac);

        // verify status word
        TlvEntry sw9x = response.findTag(TagList.TagType.STATUS_WORD);
        // A missing status-word entry counts as a mismatch.
        StatusWord status = sw9x != null ? StatusWord.parse(sw9x.getData()) : null;

        if (status == null || !status.equals(plainStatusWord))
        {
            throw new SeosException("Secured status word does not match plain SW, secured: " +
                    (status != null ? status.toHexString() : "null") + ", plain: " + plainStatusWord.toHexString());
        }
    }


    @Override
    public void reset()
    {
        // Restores the starting state, including its counter, so the next MAC applies the step
        // used from INITIALIZED.
        this.macState = ArrayUtils.copy(initialData);
        this.sessionState = SessionState2.INITIALIZED;
    }

    @Override
    public SessionEstablishmentResult getSessionResult()
    {
        // Unpacks the pair in the order the constructor built it: rMac first, then the transport
        // key.
        SymmetricKey rMac = keyPair != null ? keyPair.encryptionKey() : null;
        SymmetricKey tk = keyPair != null ? keyPair.macKey() : null;

        return new SessionEstablishmentResult(algorithm, new KeyDerivationResult(getEncryptionKey(), getMacKey(), rMac, tk), initialData);
    }

    @Override
    public void setSessionKeys(SymmetricKeyPair keyPair)
    {
        // A null argument leaves any existing pair in place.
        if (keyPair != null)
        {
            this.keyPair = keyPair;
        }
    }

    @Override
    public void applyKek(KekProtected command)
    {
        if (hasKeyPair())
        {
            command.protect(keyPair);
        }
    }

    private boolean hasKeyPair()
    {
        return keyPair != null;
    }


    @Override
    public byte[] computeMac(final byte[] header, byte[] data)
    {
        // The counter is advanced before the MAC, so each MAC uses a new value. The state is set
        // only after checkTransition has accepted the move.
        incrementCounter(checkTransition(SessionState2.COMMAND));
        this.sessionState = SessionState2.COMMAND;

        // The MAC input is macState, then the padded header, then the padded data. Header and data
        // are padded separately, so each ends on a block boundary.
        return MacUtils.truncateMac(cmac(new FluentOutputStream()
                .write(macState)
                .write(padData(header))
                .write(padData(data))
                .toByteArray()));
    }

    @Override
    public byte[] verifyMac(byte[] data)
    {
        incrementCounter(checkTransition(SessionState2.RESPONSE));
        this.sessionState = SessionState2.RESPONSE;

        // Same scheme as computeMac, but the response bytes are padded as a single part.
        return MacUtils.truncateMac(cmac(new FluentOutputStream().write(macState).write(padData(data)).toByteArray()));
    }

    private byte[] padData(byte[] data)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(data, 0, data.length);

        int blockSize = algorithm.blockSize();
        // Always adds at least one byte. With 16-byte blocks, 5 data bytes get 11 padding bytes
        // and 16 data bytes get a full 16, giving 16 and 32 bytes.
        byte[] padding = new byte[data.length % blockSize == 0 ? blockSize : (blockSize - (data.length % blockSize))];
        this.padding.addPadding(padding, 0);
        os.write(padding, 0, padding.length);

        return os.toByteArray();
    }


    /**
     * Returns the counter step for moving to newState. From INITIALIZED it is 1 to COMMAND and 2
     * to RESPONSE; repeating the current state gives 2, and switching between COMMAND and RESPONSE
     * gives 1. For example, computeMac then verifyMac adds 1 then 1, while two computeMac calls in
     * a row add 1 then 2.
     */
    public int checkTransition(final SessionState2 newState)
    {
        if (newState == SessionState2.INITIALIZED)
        {
            throw new IllegalArgumentException("Can't go to INITIALIZED state");
        }

        if (sessionState == SessionState2.INITIALIZED)
        {
            return newState == SessionState2.RESPONSE ? 2 : 1;
        }
        else if (sessionState == newState)
        {
            return 2;
        }

        return 1;
    }

    public void incrementCounter(int increment)
    {
        // The counter is the last eight bytes of macState, read as a big-endian long, so macState
        // must hold at least eight bytes.
        int start = macState.length - counterLength;
        byte[] data = longToBytes(bytesToLong(Arrays.copyOfRange(macState, start, start + counterLength)) + increment);
        System.arraycopy(data, 0, macState, start, data.length);
    }

    public static KeyDerivationResult deriveKeys(EncryptionAlgorithm alg, HashAlgorithm hashAlg, AuthNonces sI)
    {
        // Round counter: starts at 1 and increases by one for each digest.
        byte i = (byte) 1;
        FluentOutputStream kdResult = new FluentOutputStream();
        // Keeps hashing until the output holds at least twice the key size. With 16-byte keys,
        // SHA-256 needs one 32-byte round, while SHA-1 needs two rounds, giving 40 bytes.
        while (kdResult.size() < alg.keySize() * 2)
        {
            FluentOutputStream fixedContent = new FluentOutputStream().write(zeroBlock);
            // Arrays.copyOf zero-pads seeds shorter than half the key size and truncates longer
            // ones.
            byte[] kdParameters = fixedContent.write(i++)
                    .write(Arrays.copyOf(sI.getIfdSeed(), alg.keySize() / 2))
                    .write(Arrays.copyOf(sI.getIccSeed(), alg.keySize() / 2))
                    .write(alg.algorithmId())
                    .write(alg.algorithmId())
                    .write(sI.getRandomIfd())
                    .write(sI.getRandomIcc())
                    .toByteArray();

            Digest digest = createDigest(hashAlg);
            digest.update(kdParameters, 0, kdParameters.length);
            byte[] outbuf = new byte[digest.getDigestSize()];
            digest.doFinal(outbuf, 0);
            kdResult.write(outbuf);
        }

        byte[] derivedKeys = kdResult.toByteArray();

        // The first 16 bytes become the encryption key and the next 16 the MAC key; any further
        // bytes are ignored.
        byte[] senc = Arrays.copyOfRange(derivedKeys, 0, keyLength);
        byte[] mik = Arrays.copyOfRange(derivedKeys, keyLength, keyLength * 2);

        return new KeyDerivationResult(new SymmetricKeyBc(alg, senc), new SymmetricKeyBc(alg, mik));
    }

    public static SecureSession create(EncryptionAlgorithm algorithm, HashAlgorithm hashAlgorithm, AuthNonces sI)
    {
        KeyDerivationResult derivationResult = deriveKeys(algorithm, hashAlgorithm, sI);
        // randomIcc is passed as wIC and randomIfd as wID.
        byte[] initialData = buildInitialVector(sI.getRandomIcc(), sI.getRandomIfd(), algorithm.blockSize());
        return new SecureSession(algorithm, derivationResult.encryptionKey(), derivationResult.macKey(), initialData);
    }

    /**
     * Half a block of wID followed by half a block of wIC. For a 16-byte block that is 8 + 8
     * bytes, so the counter in incrementCounter covers exactly the wIC half.
     */
    public static byte[] buildInitialVector(byte[] wIC, byte[] wID, int blockSize)
    {
        return new FluentOutputStream()
                .write(Arrays.copyOf(wID, blockSize / 2))
                .write(Arrays.copyOf(wIC, blockSize / 2))
                .toByteArray();
    }

    public static Digest createDigest(HashAlgorithm hashAlgorithm)
    {
        // Only SHA_1 and SHA_256 are mapped; any other value falls through to the exception.
        switch (hashAlgorithm)
        {
            case SHA_1:
                return new SHA1Digest();
            case SHA_256:
                return new SHA256Digest();
        }

        throw new SeosException("Hash algorithm not supported: " + hashAlgorithm);
    }

    public static long bytesToLong(byte[] bytes)
    {
        // Reads the first eight bytes as big-endian; fewer than eight throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getLong();
    }

    public static byte[] longToBytes(long x)
    {
        return ByteBuffer.allocate(Long.BYTES).putLong(x).array();
    }

    /**
     * Returns the whole MAC state, not only its counter bytes.
     */
    public byte[] getCounter()
    {
        return ArrayUtils.copy(macState);
    }

    /**
     * Replaces the whole MAC state. initialData is untouched, so reset still returns to the
     * starting value.
     */
    public void setCounter(byte[] counter)
    {
        this.macState = ArrayUtils.copy(counter);
    }

    public SessionState2 getSessionState()
    {
        return this.sessionState;
    }

    /**
     * Sets the state without checkTransition, so the next counter step follows from whatever value
     * is set here.
     */
    public void setSessionState(SessionState2 sessionState)
    {
        this.sessionState = sessionState;
    }

}
