package com.assaabloy.seos.access.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.generators.KDFCounterBytesGenerator;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KDFCounterParameters;
import org.junit.Test;

/**
 * Key derivation from a master key (SP 800-108 counter mode, CMAC) and from a PIN (PBKDF2).
 * Expected keys are computed independently with Bouncy Castle's KDF generator and the JDK's PBKDF2.
 */
public class KeyDerivationTest {

    private static final Oid OID = new Oid(HexUtils.toBytes("2A8570811E100107"));
    private static final Diversifier DIVERSIFIER = new Diversifier(HexUtils.toBytes("0102030405060708"));
    private static final SelectionResult SELECTION =
            new SelectionResult(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, OID, DIVERSIFIER);

    private static final byte[] MASTER_1 = HexUtils.toBytes("000102030405060708090A0B0C0D0E0F");

    @Test
    public void masterAndPinKeysAreDerived() throws Exception {
        KeyDerivationResult keys = new SeosMasterKeyDeriver(KeyNumber.KEY_2, SELECTION).deriveFromMasterKey(MASTER_1, false);
        byte[] context = context(EncryptionAlgorithm.AES_128, (byte) 0x02, DIVERSIFIER);
        assertArrayEquals(sp800108(true, MASTER_1, (byte) 0x04, context), keys.encryptionKey().getBytes());
        assertArrayEquals(sp800108(true, MASTER_1, (byte) 0x06, context), keys.macKey().getBytes());
        assertNull(keys.kekEncryptionKey());

        KeyDerivationResult pinKeys = new SeosPinKeyDeriver(KeyNumber.KEY_2, SELECTION).deriveFromPin("1234".toCharArray());
        byte[] expected = pbkdf2("1234", pinSalt(EncryptionAlgorithm.AES_128, (byte) 0x02), 32);
        assertArrayEquals(Arrays.copyOf(expected, 16), pinKeys.encryptionKey().getBytes());
        assertArrayEquals(Arrays.copyOfRange(expected, 16, 32), pinKeys.macKey().getBytes());
    }

    @Test
    public void kekKeysUseTheirOwnConstantsAndTheContextTakesKeyNumberAndDiversifier() {
        KeyDerivationResult withKek = new SeosMasterKeyDeriver(KeyNumber.KEY_2, SELECTION)
                .deriveFromMasterKey(MASTER_1, true);
        byte[] context = context(EncryptionAlgorithm.AES_128, (byte) 0x02, DIVERSIFIER);
        assertArrayEquals(sp800108(true, MASTER_1, (byte) 0x05, context), withKek.kekEncryptionKey().getBytes());
        assertArrayEquals(sp800108(true, MASTER_1, (byte) 0x07, context), withKek.kekMacKey().getBytes());

        // another key number, another diversifier: other keys
        byte[] key2 = withKek.encryptionKey().getBytes();
        assertFalse(Arrays.equals(key2, new SeosMasterKeyDeriver(KeyNumber.KEY_3, SELECTION)
                .deriveFromMasterKey(MASTER_1, false).encryptionKey().getBytes()));
        Diversifier other = new Diversifier(HexUtils.toBytes("0102030405060709"));
        assertFalse(Arrays.equals(key2, new SeosMasterKeyDeriver(KeyNumber.KEY_2, OID, other,
                EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256).deriveFromMasterKey(MASTER_1, false)
                .encryptionKey().getBytes()));
    }

    @Test
    public void tripleDesKeysTakeTwoCmacBlocks() throws Exception {
        SeosMasterKeyDeriver deriver = new SeosMasterKeyDeriver(KeyNumber.KEY_1, OID, DIVERSIFIER,
                EncryptionAlgorithm.TRIPLE_DES_2K, HashAlgorithm.SHA_1);
        KeyDerivationResult keys = deriver.deriveFromMasterKey(MASTER_1, false);
        assertEquals(16, keys.encryptionKey().getBytes().length);
        assertArrayEquals(sp800108(false, MASTER_1, (byte) 0x04,
                context(EncryptionAlgorithm.TRIPLE_DES_2K, (byte) 0x01, DIVERSIFIER, HashAlgorithm.SHA_1)),
                keys.encryptionKey().getBytes());

        // PIN as chars and as its UTF-8 bytes: the same keys
        SeosPinKeyDeriver pinDeriver = new SeosPinKeyDeriver(KeyNumber.KEY_1, OID,
                EncryptionAlgorithm.TRIPLE_DES_2K, HashAlgorithm.SHA_1);
        KeyDerivationResult fromChars = pinDeriver.deriveFromPin("p\u00e4ss".toCharArray());
        KeyDerivationResult fromBytes = pinDeriver.deriveFromPin("p\u00e4ss".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(fromChars.macKey().getBytes(), fromBytes.macKey().getBytes());
        assertEquals(EncryptionAlgorithm.TRIPLE_DES_2K, fromChars.encryptionKey().encryptionAlgorithm());
    }

    @Test
    public void aMissingMasterKeyIsRefused() {
        SeosMasterKeyDeriver deriver = new SeosMasterKeyDeriver(KeyNumber.KEY_2, SELECTION);
        assertThrows(IllegalArgumentException.class, () -> deriver.deriveFromMasterKey((byte[]) null, true));
    }

    private static byte[] context(EncryptionAlgorithm algorithm, byte keyReference, Diversifier diversifier) {
        return context(algorithm, keyReference, diversifier, HashAlgorithm.SHA_256);
    }

    private static byte[] context(EncryptionAlgorithm algorithm, byte keyReference, Diversifier diversifier,
                                  HashAlgorithm hash) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(algorithm.algorithmId());
        out.write(hash.algorithmId());
        out.write(keyReference);
        out.writeBytes(OID.seosData());
        out.writeBytes(diversifier.seosData());
        return out.toByteArray();
    }

    /** SP 800-108 counter mode, 8-bit counter between 11 zero bytes | constant | 00 | 0080 and the context. */
    private static byte[] sp800108(boolean aes, byte[] master, byte constant, byte[] context) {
        byte[] prefix = HexUtils.toBytes("0000000000000000000000" + HexUtils.toHex(constant) + "000080");
        KDFCounterBytesGenerator generator = new KDFCounterBytesGenerator(
                new CMac(aes ? new AESEngine() : new DESedeEngine()));
        generator.init(new KDFCounterParameters(master, prefix, context, 8));
        byte[] out = new byte[16];
        generator.generateBytes(out, 0, out.length);
        return out;
    }

    private static byte[] pinSalt(EncryptionAlgorithm algorithm, byte keyReference) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(SeosConstants.getSeosRootOid());
        out.write(0);
        out.write(algorithm.algorithmId());
        out.write(HashAlgorithm.SHA_256.algorithmId());
        out.write(keyReference);
        out.writeBytes(OID.seosData());
        return out.toByteArray();
    }

    private static byte[] pbkdf2(String pin, byte[] salt, int length) throws Exception {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 4096, length * 8)).getEncoded();
    }
}
