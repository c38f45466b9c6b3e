package com.assaabloy.mobilekeys.common.invitation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.crypto.DefaultSettings;
import com.assaabloy.mobilekeys.api.tsm.Environment;

import org.junit.Test;

public class InvitationCodeTest {

    // 10 bytes, the first nibble 1 (the environment); Base32 of them, in four groups of four
    private static final byte[] CODE_BYTES = {0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F, 0x70, (byte) 0x81, (byte) 0x92, (byte) 0xA3};
    private static final String CODE = "DIVT-YTK6-N5YI-DEVD";

    @Test
    public void wellFormedCodeDecodesToItsBytesAndEnvironment() throws Exception {
        assertTrue(InvitationCode.validateCodeFormat(CODE));
        assertArrayEquals(CODE_BYTES, InvitationCode.decode(CODE));
        assertArrayEquals(CODE_BYTES, InvitationCode.decode(CODE.toLowerCase()));
        assertEquals(1, InvitationCode.environmentFromCode(CODE));
        assertSame(Environment.PROD, DefaultSettings.environmentFromInvitationCode("ABCD-EFGH-IJKL-MNOP"));
    }

    @Test
    public void malformedCodesAreRefused() {
        assertFalse(InvitationCode.validateCodeFormat("DIVT-YTK6-N5YI"));
        assertFalse(InvitationCode.validateCodeFormat("DIVT-YTK6-N5YI-DER"));
        assertFalse(InvitationCode.validateCodeFormat(""));
        assertThrows(IllegalArgumentException.class, () -> InvitationCode.decode("DIVT-YTK6-N5YIDEVD"));
        assertThrows(IllegalArgumentException.class, () -> InvitationCode.decode("DIVT-YTK6-N5YI-DER1"));
    }
}
