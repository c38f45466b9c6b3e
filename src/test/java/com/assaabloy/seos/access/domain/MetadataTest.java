package com.assaabloy.seos.access.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.seos.access.internal.util.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Credential metadata is DER encoded under implicit context tags and parsed back.
 */
public class MetadataTest {

    @Test
    public void metadataEncodesToTaggedDerAndParsesBack() throws Exception {
        Calendar begin = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        begin.clear();
        begin.set(2024, Calendar.JANUARY, 15, 8, 30);
        Metadata metadata = new Metadata.Builder(MetadataFormat.SPECIFICATION)
                .withOid(HexUtils.toBytes("010203"))
                .withCredentialType(Metadata.CredentialType.MIFARE)
                .withExternalId("AB")
                .withLabel("L")
                .withBeginDate(begin)
                .withIssuer("I")
                .withType("T")
                .build();

        String content = "8003010203" + "810101" + "82024142" + "83014C"
                + "840D" + HexUtils.toHex("240115083000Z".getBytes(StandardCharsets.US_ASCII))
                + "870149" + "880154";
        assertEquals("FF41" + String.format("%02X", content.length() / 2) + content,
                HexUtils.toHex(metadata.tlvEncode()));

        Metadata parsed = (Metadata) new SeosInputStream(metadata.tlvEncode()).readObject();
        assertArrayEquals(HexUtils.toBytes("010203"), parsed.oid());
        assertEquals(Metadata.CredentialType.MIFARE, parsed.credentialType());
        assertEquals("AB", parsed.externalId());
        assertEquals("L", parsed.label());
        assertEquals(begin.getTimeInMillis(), parsed.beginDate().getTimeInMillis());
        assertNull(parsed.endDate());
        assertEquals("I", parsed.issuer());
        assertEquals("T", parsed.type());

        // a begin date stored as twelve-hour text: 12:30 AM is half past midnight
        String text = HexUtils.toHex("1/15/2024 12:30:00 AM".getBytes(StandardCharsets.US_ASCII));
        String withText = "8003010203" + "84" + String.format("%02X", text.length() / 2) + text;
        Metadata fromText = (Metadata) new SeosInputStream(HexUtils.toBytes(
                "FF41" + String.format("%02X", withText.length() / 2) + withText)).readObject();
        Calendar halfPastMidnight = Calendar.getInstance();
        halfPastMidnight.clear();
        halfPastMidnight.set(2024, Calendar.JANUARY, 15, 0, 30);
        assertEquals(halfPastMidnight.getTimeInMillis(), fromText.beginDate().getTimeInMillis());
    }

    @Test
    public void additionalFieldsTakeFreeTagsOnlyAndAreFoundByContextTagToo() throws Exception {
        Metadata.Builder builder = new Metadata.Builder(MetadataFormat.SPECIFICATION);
        assertThrows(IllegalArgumentException.class, () -> builder.withAdditionalField(0x03, new byte[]{1}));
        assertThrows(IllegalArgumentException.class, () -> builder.withAdditionalField(0x20, new byte[]{1}));
        builder.withAdditionalField(MetadataFormat.READBACK_URL_TAG, "https://r".getBytes(StandardCharsets.UTF_8));
        assertThrows(IllegalArgumentException.class,
                () -> builder.withAdditionalField(MetadataFormat.READBACK_URL_TAG, new byte[]{1}));

        Metadata parsed = (Metadata) new SeosInputStream(builder.build().tlvEncode()).readObject();
        assertEquals("https://r", parsed.readbackUrl());
        assertEquals("https://r", parsed.additionalFieldAsString(0x8A));
    }

    @Test
    public void deprecatedTsmFormatIsParsedWhenTheSpecificationReadingFails() throws Exception {
        Metadata tsm = new Metadata.Builder(MetadataFormat.SEOS_TSM)
                .withOid(HexUtils.toBytes("010203"))
                .withExternalId("ext")
                .withLabel("Office")
                .build();
        byte[] encoded = tsm.tlvEncode();
        // no OID, credential type under [0]
        assertTrue(HexUtils.toHex(encoded).startsWith("FF41" + String.format("%02X", encoded.length - 3) + "800100"));

        Metadata parsed = (Metadata) new SeosInputStream(encoded).readObject();
        assertEquals("ext", parsed.externalId());
        assertEquals("Office", parsed.label());
        assertNull(parsed.oid());
    }
}
