package com.assaabloy.seos.access.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * An ADF built with {@link Adf.Builder} gives the application management request data and
 * an {@link AdfDto} that restores the same ADF.
 */
public class AdfTest {

    private static final byte[] ENC = HexUtils.toBytes("000102030405060708090A0B0C0D0E0F");
    private static final byte[] MAC = HexUtils.toBytes("101112131415161718191A1B1C1D1E1F");
    private static final byte[] STORAGE_KEY = HexUtils.toBytes("5A5A5A5A5A5A5A5A5A5A5A5A5A5A5A5A");

    @Test
    public void adfGivesAmrDataAndADtoThatRestoresIt() {
        Adf adf = newAdf();

        String keyset = "DF0131" + "87" + HexUtils.toHex(ENC) + HexUtils.toHex(MAC) + "00000000000000000000000000000000";
        String getPermissions = "FF6E05" + "DF410242A3";
        String putPermissions = "FF6F0B" + "410181" + "DF010101" + "DF410101";
        String body = "06072B060104016301" + "CF080102030405060708" + keyset
                + HexUtils.toHex(metadata().tlvEncode()) + getPermissions + putPermissions;
        String expected = "6182" + String.format("%04X", body.length() / 2) + body;
        byte[] amr = adf.toApplicationManagementRequestData(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, 0);
        assertEquals(expected, HexUtils.toHex(amr));

        AdfDto dto = adf.serialize(this::wrap, EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256);
        List<Integer> tags = new ArrayList<>();
        for (AdfDtoEntry entry : dto.getEntries()) {
            tags.add(entry.getTag());
        }
        assertEquals(Arrays.asList(0x06, 0xCF, 0xDF01, 0xFF41, 0xFF6E, 0xFF6F), tags);
        AdfDtoEntry keysetEntry = dto.getEntries().get(2);
        assertEquals(AdfDtoEntry.Type.KEYSET, keysetEntry.getType());
        assertEquals(2, keysetEntry.getKeys().size());

        Adf restored = new Adf(dto, this::unwrap);
        assertEquals(expected, HexUtils.toHex(restored.toApplicationManagementRequestData(
                EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, 0)));
    }

    @Test
    public void kekProtectedKeysetIsEncryptedAndMacedUnderTheKek() {
        SymmetricKey kekEnc = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, HexUtils.toBytes("202122232425262728292A2B2C2D2E2F"));
        SymmetricKey kekMac = new SymmetricKeyBc(EncryptionAlgorithm.AES_128, HexUtils.toBytes("303132333435363738393A3B3C3D3E3F"));
        Adf adf = newAdf();
        adf.protectWith(new SymmetricKeyPair(kekEnc, kekMac));

        byte[] amr = adf.toApplicationManagementRequestData(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, 0);
        // 61 82 LLLL, OID (9 bytes), diversifier (10 bytes), then the keyset DF01
        int offset = 4 + 9 + 10;
        assertEquals("DF01", HexUtils.toHex(Arrays.copyOfRange(amr, offset, offset + 2)));
        int length = amr[offset + 2] & 0xFF;
        // as long as the plain keyset: the flag, the two keys encrypted (32 bytes), the MAC
        assertEquals(0x31, length);
        byte[] value = Arrays.copyOfRange(amr, offset + 3, offset + 3 + length);
        assertEquals((byte) 0x87, value[0]);
        byte[] wrapped = Arrays.copyOfRange(value, 1, value.length - 16);
        byte[] mac = Arrays.copyOfRange(value, value.length - 16, value.length);

        byte[] plain = kekEnc.decrypt(wrapped, new byte[16], false);
        assertEquals(HexUtils.toHex(ENC) + HexUtils.toHex(MAC), HexUtils.toHex(plain));
        assertArrayEquals(kekMac.cmac(Arrays.copyOf(value, value.length - 16)), mac);
    }

    @Test
    public void authenticationKeysetFlagsAndOwnDataObjectsGoThroughTheDto() {
        AuthenticationKeysetFlags flags = new AuthenticationKeysetFlags.Builder().withContact(true).withContactless(true)
                .withKekMode(AuthenticationKeysetFlags.KekMode.STATIC).build();
        Adf adf = new Adf.Builder()
                .withOid(Oid.fromDotNotation("1.3.6.1.4.1.99.1"))
                .withDiversifier(new Diversifier(HexUtils.toBytes("01")))
                .withSeosObject(new PlainAuthenticationKeysetObject(KeyNumber.KEY_2, flags, ENC, MAC),
                        Collections.<Permission>emptyList(), Collections.<Permission>emptyList())
                .withSeosObject(new WritableSeosObjectBase(new SeosTag(0x5F10), HexUtils.toBytes("ABCD"), false,
                        AmrObjectPriority.DATA_PRIORITY) { }, Collections.<Permission>emptyList(), Collections.<Permission>emptyList())
                .build();
        byte[] amr = adf.toApplicationManagementRequestData(EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, 0);
        // a second flag byte (static KEK) and the byte after the flags: 96 04 00
        assertTrue(HexUtils.toHex(amr).contains("DF0233" + "960400" + HexUtils.toHex(ENC)));
        assertTrue(HexUtils.toHex(amr).contains("5F1002ABCD"));

        AdfDto dto = adf.serialize(this::wrap, EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256);
        assertEquals("960400", HexUtils.toHex(dto.getEntries().get(2).getValue()));
        assertArrayEquals(amr, new Adf(dto, this::unwrap).toApplicationManagementRequestData(
                EncryptionAlgorithm.AES_128, HashAlgorithm.SHA_256, 0));
    }

    @Test
    public void builderRefusesASecondObjectWithTheSameTagNumberOrRule() {
        Adf.Builder builder = new Adf.Builder()
                .withOid(Oid.fromDotNotation("1.3.6.1.4.1.99.1"))
                .withDiversifier(new Diversifier(HexUtils.toBytes("01")))
                .withSeosObject(metadata(), Collections.<Permission>emptyList(), Collections.<Permission>emptyList());
        assertThrows(IllegalArgumentException.class, () -> builder.withSeosObject(metadata(),
                Collections.<Permission>emptyList(), Collections.<Permission>emptyList()));
        assertThrows(IllegalArgumentException.class, () -> builder.withAdditionalAccessRights(
                Metadata.METADATA_TAG, Collections.<Permission>emptyList(), Collections.<Permission>emptyList()));
        // an ADF needs its OID and diversifier
        assertThrows(IllegalArgumentException.class, () -> new Adf.Builder()
                .withDiversifier(new Diversifier(HexUtils.toBytes("01"))).build());
    }

    private static Adf newAdf() {
        PrivacyKeysetFlags flags = new PrivacyKeysetFlags.Builder().withContact(true).withContactless(true).build();
        return new Adf.Builder()
                .withOid(Oid.fromDotNotation("1.3.6.1.4.1.99.1"))
                .withDiversifier(new Diversifier(HexUtils.toBytes("0102030405060708")))
                .withSeosObject(new PlainPrivacyKeysetObject(KeyNumber.KEY_1, flags, ENC, MAC),
                        Collections.<Permission>emptyList(),
                        Arrays.asList(new KeyPermission(KeyNumber.KEY_1, false, false)))
                .withSeosObject(metadata(),
                        Arrays.asList(InterfacePermission.ALWAYS_ACCESS, new KeyPermission(KeyNumber.KEY_2, false, true)),
                        Arrays.asList(new KeyPermission(KeyNumber.KEY_1, false, false)))
                .withAdfManagementPermissions(Arrays.<Permission>asList(new KeyPermission(KeyNumber.KEY_1, true, false)))
                .build();
    }

    private static Metadata metadata() {
        return new Metadata.Builder(MetadataFormat.SPECIFICATION)
                .withOid(HexUtils.toBytes("2B060104016301"))
                .withExternalId("card-1")
                .withIssuer("ACME")
                .withType("Seos")
                .build();
    }

    private AdfKeysetProtectedKey wrap(SymmetricKey key) {
        return new AdfKeysetProtectedKey(new SymmetricKeyBc(EncryptionAlgorithm.AES_128, STORAGE_KEY)
                .encrypt(key.getBytes(), new byte[16], false), "AES-CBC");
    }

    private SymmetricKey unwrap(AdfKeysetProtectedKey key) {
        return new SymmetricKeyBc(EncryptionAlgorithm.AES_128, new SymmetricKeyBc(EncryptionAlgorithm.AES_128,
                STORAGE_KEY).decrypt(key.getProtectedData(), new byte[16], false));
    }
}
