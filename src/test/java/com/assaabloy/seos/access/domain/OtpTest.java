package com.assaabloy.seos.access.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.HotpMac;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The OTP object written to a Seos, and the HOTP values read back from it.
 * The HOTP secret and values are those of RFC 4226, appendix D.
 */
public class OtpTest {

    private static final byte[] RFC_SECRET = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void otpObjectIsWrittenAndHotpValuesAreReadBack() throws Exception {
        Otp otp = new Otp.Builder().withCounter(5).withSecret(RFC_SECRET).withFormat(OtpFormat.formatted(6)).build();
        String content = "80080000000000000005" + "8114" + HexUtils.toHex(RFC_SECRET) + "820106";
        assertEquals("FF47" + String.format("%02X", content.length() / 2) + content, HexUtils.toHex(otp.tlvEncode()));
        assertEquals(otp, new SeosInputStream(otp.tlvEncode()).readObject());

        byte[] hmac = new HotpMac(RFC_SECRET, 0).calculateNextHmac();
        assertEquals("CC93CF18508D94934C64B65D8BA7667FB7CDE4B0", HexUtils.toHex(hmac));

        // GET DATA of the next OTP value: raw hash, then the card-formatted digits
        Command<OtpValue> getOtp = Commands.getSeosObject(SeosObjects.OTP_VALUE);
        ApduCommand apdu = getOtp.createCommand(null);
        assertEquals("00CB3FFF064D04FF478F8000", apdu.toHexString());
        OtpValue raw = getOtp.parseResponse(HexUtils.toBytes("8F14" + HexUtils.toHex(hmac)));
        assertEquals("755224", raw.rawFormatted(6));
        OtpValue digits = getOtp.parseResponse(HexUtils.toBytes("8F06070505020204"));
        assertEquals("755224", digits.formatted());

        SeosHotp hotp = (SeosHotp) new SeosInputStream(HexUtils.toBytes("DF4714" + HexUtils.toHex(hmac))).readObject();
        assertEquals("84755224", hotp.format(8));

        OtpCounter counter = Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE)
                .parseResponse(HexUtils.toBytes("80080000000000000102"));
        assertEquals(258L, counter.counter());
    }

    @Test
    public void otpItemsMayReferToOtherObjects() throws Exception {
        Otp otp = new Otp.Builder().withCounter(new SeosTag(0x5F20)).withSecret(KeyNumber.KEY_2).build();
        assertEquals("FF4708" + "90025F20" + "9102DF02", HexUtils.toHex(otp.tlvEncode()));
        assertEquals(otp, new SeosInputStream(otp.tlvEncode()).readObject());

        Otp.Builder builder = new Otp.Builder().withCounter(1);
        assertThrows(IllegalArgumentException.class, () -> builder.withCounter(2));
        assertThrows(IllegalArgumentException.class, builder::build);
    }

    @Test
    public void hotpIsEitherWrittenOrReadAndOtpValuesKeepTheirFormat() {
        SeosHotp written = new SeosHotp(1, new byte[]{0x01, 0x02});
        assertEquals("DF470A00000000000000010102",
                HexUtils.toHex(written.tlvEncode()));
        assertThrows(IllegalStateException.class, () -> written.format(6));

        SeosHotp read = new SeosHotp(new byte[20]);
        assertThrows(IllegalStateException.class, read::writeEmpty);

        OtpValue raw = new OtpValue(new byte[20]);
        assertThrows(IllegalStateException.class, raw::formatted);
        assertThrows(IllegalStateException.class, () -> new OtpValue(new byte[]{1, 2, 3, 4, 5, 6}).raw());
    }
}
