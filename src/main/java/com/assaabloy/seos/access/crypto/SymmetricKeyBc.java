package com.assaabloy.seos.access.crypto;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.util.Arrays;
import java.util.List;

/**
 * {@link SymmetricKey} implemented with Bouncy Castle: CBC encryption and CMAC with AES or 3DES.
 */
public class SymmetricKeyBc implements SymmetricKey {

    private final EncryptionAlgorithm encryptionAlgorithm;
    private final byte[] key;

    public SymmetricKeyBc(EncryptionAlgorithm encryptionAlgorithm, byte[] key) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.key = ArrayUtils.copy(key);
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] initialVector, boolean padded) {
        return process(true, data, initialVector, padded);
    }

    @Override
    public byte[] decrypt(byte[] encrypted, byte[] initialVector, boolean padded) {
        return process(false, encrypted, initialVector, padded);
    }

    @Override
    public byte[] cmac(byte[] data) {
        CMac mac = new CMac(engine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return result;
    }

    @Override
    public byte[] getBytes() {
        return ArrayUtils.copy(key);
    }

    @Override
    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    @Override
    public void destroy() {
        Arrays.fill(key, (byte) 0);
    }

    @Override
    public SymmetricKey deriveNIST_800_108(byte[] label, int counter, byte[] context) {
        FluentOutputStream derived = new FluentOutputStream();
        for (int i = counter; derived.size() < encryptionAlgorithm.keySize(); i++) {
            derived.write(cmac(new FluentOutputStream()
                    .write(label)
                    .write((byte) i)
                    .write(context)
                    .toByteArray()));
        }
        return new SymmetricKeyBc(encryptionAlgorithm,
                Arrays.copyOf(derived.toByteArray(), encryptionAlgorithm.keySize()));
    }

    @Override
    public byte[] protect(List<SymmetricKey> keys) {
        FluentOutputStream plain = new FluentOutputStream();
        for (SymmetricKey symmetricKey : keys) {
            plain.write(symmetricKey.getBytes());
        }
        return encrypt(plain.toByteArray(), new byte[encryptionAlgorithm.blockSize()], false);
    }

    private BlockCipher engine() {
        return encryptionAlgorithm == EncryptionAlgorithm.AES_128 ? new AESEngine() : new DESedeEngine();
    }

    private byte[] process(boolean encrypt, byte[] data, byte[] initialVector, boolean padded) {
        BufferedBlockCipher cipher = padded
                ? new PaddedBufferedBlockCipher(new CBCBlockCipher(engine()), new ISO7816d4Padding())
                : new BufferedBlockCipher(new CBCBlockCipher(engine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), initialVector));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            length += cipher.doFinal(out, length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("Invalid cipher text", e);
        }
        return Arrays.copyOf(out, length);
    }
}
