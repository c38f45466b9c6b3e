package com.assaabloy.seos.access.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

import org.junit.Test;

/**
 * The BER-TLV codec of Seos objects, {@link SeosOutputStream} and {@link SeosInputStream}.
 */
public class SeosStreamTest {

    @Test
    public void objectsWrittenToTheOutputStreamAreReadBackAsTheirTypes() throws Exception {
        Oid oid = Oid.fromDotNotation("1.3.6.1.4.1.99.1");
        Diversifier diversifier = new Diversifier(HexUtils.toBytes("A1A2A3"));
        Otp otp = new Otp.Builder().withCounter(1).withSecret(new byte[150]).build();

        SeosOutputStream out = new SeosOutputStream();
        out.writeSeosObject(oid);
        out.writeSeosObject(diversifier);
        out.writeSeosObject(otp);
        byte[] encoded = out.toByteArray();
        // the OTP value is 10 + 3 + 150 bytes: a two-byte length
        assertTrue(HexUtils.toHex(encoded).startsWith("06072B060104016301" + "CF03A1A2A3" + "FF4781A3"));

        SeosInputStream in = new SeosInputStream(encoded);
        assertEquals(oid, in.readObject());
        assertEquals(Oid.Type.FULL, ((Oid) new SeosInputStream(oid.tlvEncode()).readObject()).oidType());
        assertEquals(diversifier, in.readObject());
        SeosObject read = in.readObject();
        assertTrue(read instanceof Otp);
        assertEquals(otp, read);
        assertNull(in.readObject());
    }

    @Test
    public void emptyObjectsAreWrittenOnlyWhenTheyAskForIt() {
        SeosOutputStream out = new SeosOutputStream();
        out.writeSeosObject(new AccessListObject(AccessListObject.AccessType.GET));
        assertEquals(0, out.size());
        out.writeSeosObject(new Diversifier(new byte[0]));
        assertEquals("CF00", HexUtils.toHex(out.toByteArray()));
    }

    @Test
    public void malformedTlvIsRejected() {
        // value shorter than its length
        assertThrows(IOException.class, () -> new SeosInputStream(HexUtils.toBytes("CF0501020304")).readObject());
        // end-of-contents marker
        assertThrows(IOException.class, () -> new SeosInputStream(HexUtils.toBytes("0000")).readObject());
        // indefinite length
        assertThrows(IllegalStateException.class, () -> new SeosInputStream(HexUtils.toBytes("CF800000")).readObject());
        // three-byte tag
        assertThrows(SeosException.class, () -> new SeosInputStream(HexUtils.toBytes("DF810100")).readObject());
        assertThrows(SeosException.class, () -> new SeosInputStream(HexUtils.toBytes("DF820000")).readObject());
        // a keyset tag with privacy flags but no keys
        assertThrows(IllegalArgumentException.class, () -> new SeosInputStream(HexUtils.toBytes("DF010187")).readObject());
    }
}
