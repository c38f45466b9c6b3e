package com.assaabloy.seos.access.grapefruit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.crypto.EccKeyPairBc;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.domain.Adf;
import com.assaabloy.seos.access.domain.AdfDto;
import com.assaabloy.seos.access.domain.AdfKeysetProtectedKey;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeyPermission;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.MetadataFormat;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.Permission;
import com.assaabloy.seos.access.domain.PlainPrivacyKeysetObject;
import com.assaabloy.seos.access.domain.PrivacyKeysetFlags;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * An ADF encoded as a Partner LITE script, each line encrypted for a recipient with
 * ECDH on P-256, the concatenation KDF and AES-256-GCM, then decrypted by the recipient.
 */
public class PartnerLiteEncryptionTest {

    private static final byte[] ENC = HexUtils.toBytes("000102030405060708090A0B0C0D0E0F");
    private static final byte[] MAC = HexUtils.toBytes("101112131415161718191A1B1C1D1E1F");

    @Test
    public void partnerLiteScriptIsEncryptedForTheRecipientAndDecryptsBack() throws Exception {
        Adf adf = adf("Office");
        List<ScriptLine> lines = PartnerLiteEncoder.encode(adf);
        assertAmrApdus(adf, lines);

        GrapefruitEncryption grapefruit = new GrapefruitEncryption();
        EccKeyPairBc recipient = new EccKeyPairBc();
        EccKeyPairBc sender = new EccKeyPairBc();
        byte[] shared = grapefruit.rawEcdh(sender.getPrivateKey().getBytes(), recipient.getPublicKey().uncompressedPoint());
        assertArrayEquals(shared, grapefruit.rawEcdh(recipient.getPrivateKey().getBytes(),
                sender.getPublicKey().uncompressedPoint()));

        byte[] cmsRandom = HexUtils.toBytes("0F0E0D0C0B0A09080706050403020100");
        byte[] otherInfo = grapefruit.otherInfo(cmsRandom);
        assertEquals("0D" + HexUtils.toHex("id-aes256-GCMApple".getBytes(StandardCharsets.US_ASCII))
                + HexUtils.toHex(cmsRandom), HexUtils.toHex(otherInfo));
        byte[] key = grapefruit.applyKdf(shared, otherInfo);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(HexUtils.toBytes("00000001"));
        sha256.update(shared);
        assertArrayEquals(sha256.digest(otherInfo), key);

        for (ScriptLine line : lines) {
            byte[] encrypted = grapefruit.encrypt(key, line.bytes());
            Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
            gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
            assertArrayEquals(line.bytes(), gcm.doFinal(encrypted));
        }
    }

    @Test
    public void longLinesAreSplitButKeyLinesAreRewrappedWhole() {
        Adf adf = adf(String.join("", Collections.nCopies(60, "0123456789")));
        List<ScriptLine> lines = PartnerLiteEncoder.encode(adf);
        assertTrue(lines.size() > 4);
        for (ScriptLine line : lines) {
            assertTrue(line.bytes().length <= PartnerLiteEncoder.ENCODE_SCRIPT_MAX_SIZE);
        }
        assertAmrApdus(adf, lines);

        // keys given by a re-wrapper stay in one line, marked encrypted
        AdfDto dto = adf.serialize(key -> new AdfKeysetProtectedKey(key.getBytes(), "plain"),
                EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256);
        List<ScriptLine> rewrapped = PartnerLiteEncoder.splitAndAppendAmrHeader(dto,
                keyData -> HexUtils.toBytes("EE" + HexUtils.toHex(Arrays.copyOf(keyData, 15))),
                new NullSafeSeosDataFilter(), PartnerLiteEncoder.ENCODE_SCRIPT_MAX_SIZE);
        ScriptLine keys = rewrapped.get(1);
        assertTrue(keys.isEncrypted());
        assertFalse(rewrapped.get(0).isEncrypted());
        assertEquals("EE" + HexUtils.toHex(Arrays.copyOf(ENC, 15)) + "EE" + HexUtils.toHex(Arrays.copyOf(MAC, 15)),
                HexUtils.toHex(ApduCommand.parse(keys.bytes()).getData()));
    }

    @Test
    public void aPublicKeyOffTheCurveIsRefused() {
        byte[] offCurve = HexUtils.toBytes("04" + "01".repeat(32) + "02".repeat(32));
        assertThrows(IllegalArgumentException.class,
                () -> new GrapefruitEncryption().rawEcdh(new byte[]{1}, offCurve));
    }

    /** The lines are AMR APDUs, chained but the last, whose data make up the ADF's AMR request data. */
    private static void assertAmrApdus(Adf adf, List<ScriptLine> lines) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < lines.size(); i++) {
            ApduCommand apdu = ApduCommand.parse(lines.get(i).bytes());
            assertEquals((byte) 0x41, apdu.getIns());
            assertEquals(i < lines.size() - 1, apdu.isChained());
            data.writeBytes(apdu.getData());
        }
        assertArrayEquals(adf.toApplicationManagementRequestData(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, 0),
                data.toByteArray());
    }

    private static Adf adf(String label) {
        PrivacyKeysetFlags flags = new PrivacyKeysetFlags.Builder().withContact(false).withContactless(true).build();
        List<Permission> keyOne = Arrays.<Permission>asList(new KeyPermission(KeyNumber.KEY_1, false, false));
        return new Adf.Builder()
                .withOid(Oid.fromDotNotation("1.3.6.1.4.1.99.2"))
                .withDiversifier(new Diversifier(HexUtils.toBytes("0A0B0C0D")))
                .withSeosObject(new PlainPrivacyKeysetObject(KeyNumber.KEY_1, flags, ENC, MAC),
                        Collections.<Permission>emptyList(), keyOne)
                .withSeosObject(new Metadata.Builder(MetadataFormat.SPECIFICATION).withExternalId("x").withLabel(label)
                        .build(), Collections.<Permission>emptyList(), keyOne)
                .build();
    }
}
