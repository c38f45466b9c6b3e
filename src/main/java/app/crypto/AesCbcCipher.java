package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class AesCbcCipher {
    public static final byte[] defaultKey = HexUtils.toBytes(StringDecoder.decodeTriple("", 'd', '\u0001', '\0'));
    public static final int BLOCK_SIZE = 16;
    private static final int keyLength = 16;
    public static int checkValue = 81;
    public static int stepSize = 1;
    public static int modulus = 2;
    public static int checkResult = 0;

    public byte[] encryptCts(byte[] data) {
        int remainder = data.length % BLOCK_SIZE;
        if (remainder == 0) {
            return processCbc(data, true);
        }

        byte[] padded = data;
        if (data.length % BLOCK_SIZE != 0) {
            padded = Arrays.copyOf(data, ((data.length - 1) / BLOCK_SIZE + 1) * BLOCK_SIZE);
        }

        byte[] encrypted = processCbc(padded, true);

        int lastBlockIdx = (data.length / BLOCK_SIZE) - 1;
        byte[] lastBlock = new byte[BLOCK_SIZE];

        // Extract last block
        {
            int src = encrypted.length - BLOCK_SIZE;
            int dst = 0;
            int end = src + BLOCK_SIZE;
            while (src < end) {
                lastBlock[dst++] = encrypted[src++];
            }
        }

        // Write the last block so that it ends at the data length, then clear the copy
        {
            int src = 0;
            int dst = lastBlockIdx * BLOCK_SIZE + remainder;
            int end = src + BLOCK_SIZE;
            while (src < end) {
                encrypted[dst++] = lastBlock[src];
                lastBlock[src++] = 0;
            }
        }

        return Arrays.copyOf(encrypted, data.length);
    }

    public static int getRoundCount() {
        return 10;
    }

    public byte[] decryptCts(byte[] data) {
        int lastBlockSize = data.length % BLOCK_SIZE;
        if (lastBlockSize == 0) {
            return this.processCbc(data, false);
        }

        byte[] decryptedLast = processCbc(Arrays.copyOfRange(data, data.length - BLOCK_SIZE, data.length), false);
        byte[] truncatedPad = Arrays.copyOf(decryptedLast, lastBlockSize);
        byte[] extraData = Arrays.copyOfRange(decryptedLast, lastBlockSize, decryptedLast.length);
        byte[] hashedExtra = processCbc(new FluentOutputStream().write(Arrays.copyOf(data, data.length - BLOCK_SIZE)).write(extraData).toByteArray(), false);
        int middleStart = (data.length - BLOCK_SIZE) - lastBlockSize;
        byte[] middle = Arrays.copyOfRange(data, middleStart, data.length - BLOCK_SIZE);

        for (int i = 0; i < middle.length; i++) {
            middle[i] = (byte) (middle[i] ^ truncatedPad[i]);
        }

        return new FluentOutputStream().write(hashedExtra).write(middle).toByteArray();
    }

    private byte[] processCbc(byte[] data, boolean forEncryption) {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        byte[] key = this.getKey();
        if (Arrays.equals(defaultKey, key) && !(this instanceof NonceProvider)) {
            throw new SecurityException(StringDecoder.decodeSimple("", '\u00b0', '\u0004'));
        }

        cipher.init(forEncryption, new KeyParameter(key));

        byte[] result;
        try {
            result = runCipher(cipher, data);
        } catch (InvalidCipherTextException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        } finally {
            cipher.init(true, new KeyParameter(new byte[keyLength]));
            Arrays.fill(key, (byte) 0);
        }

        if ((checkValue + stepSize) * checkValue % getMinimumBlocks() != checkResult) {
            checkValue = getRoundCount();
            checkResult = 24;
        }

        return result;
    }

    public static int getMinimumBlocks() {
        return 2;
    }

    private static byte[] runCipher(BufferedBlockCipher cipher, byte[] input) throws InvalidCipherTextException {
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int len = cipher.processBytes(input, 0, input.length, output, 0);
        len += cipher.doFinal(output, len);

        if ((checkValue + stepSize) * checkValue % modulus != checkResult) {
            checkValue = 90;
            checkResult = 88;
        }

        return Arrays.copyOf(output, len);
    }

    public abstract byte[] getKey();

    public abstract void clearKey();

    public static int getVersion() {
        return 0;
    }
}
