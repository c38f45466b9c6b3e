/*
 * Creates and reads invitation codes of ten bytes shown as sixteen Base32 characters in
 * dash-separated groups of four. The first byte holds the 0–15 environment in its high four bits;
 * it and the nine following bytes come from SecureRandom, each kept only if the Base32 text so far
 * matches a pattern. Static methods check the layout, decode, and recover the environment from
 * code text.
 */
package com.assaabloy.mobilekeys.common.invitation;

import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.tools.Base32;
import com.assaabloy.mobilekeys.common.tools.StringUtils;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class InvitationCode {

    private static final int HALF_BYTE_IN_BITS = 4;
    private static final int LOW_BITS_FILTER = 0x0F;
    private static final int HIGH_BITS_FILTER = 0xF0;
    /**
     * With the environment byte this gives 10 bytes, or 80 bits, which is 16 characters at five
     * bits per Base32 character.
     */
    private static final int RANDOM_DATA_SEED_LENGTH = 9;
    private static final int CODE_CHARACTERS = 16;
    private static final String PART_SEPARATOR = "-";
    private static final int CODE_PART_SIZE = 4;
    private static final int CODE_PARTS = CODE_CHARACTERS / CODE_PART_SIZE;

    private final int environment;
    private final byte[] invitationCode;

    public InvitationCode(int environment) {
        // The environment has to fit in the four high bits of one byte.
        if (environment < 0 || environment > 15) {
            throw new IllegalArgumentException("Environment code must be between 0 and 15");
        }

        this.environment = environment;
        invitationCode = randomCodeForEnvironment(environment);
    }

    public InvitationCode(Environment environment) {
        this(environment.code());
    }

    private byte[] randomCodeForEnvironment(int environment) {
        String regexp = "";
        ByteArrayOutputStream codeStream = new ByteArrayOutputStream();

        codeStream.write(getValidEnvByte(environment, regexp));
        addRndStreamData(codeStream, RANDOM_DATA_SEED_LENGTH, regexp);

        return codeStream.toByteArray();
    }

    private void addRndStreamData(ByteArrayOutputStream stream, int rndBytesCount, String regexp) {
        for (int i = 0; i < rndBytesCount; i++) {
            boolean byteGenerated = false;
            int iteration = 0;
            while (!byteGenerated) {
                iteration++;
                // Each candidate is the code so far plus one random byte, so the pattern sees the
                // whole Base32 prefix; stream is written only when a candidate matches.
                byte[] oldBytes = stream.toByteArray();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byteStream.write(oldBytes, 0, oldBytes.length);
                byte[] newByte = new byte[1];
                new SecureRandom().nextBytes(newByte);
                byteStream.write(newByte, 0, newByte.length);
                String encodedValue = Base32.encode(byteStream.toByteArray());

                //check regEx pattern
                if (encodedValue.matches(regexp)) {
                    stream.write(newByte, 0, newByte.length);
                    byteGenerated = true;
                }
                // Throws RuntimeException once more than 100 draws were needed for one byte.
                if (iteration > 100) {
                    throw new RuntimeException("Suspected endless loop. Probably due to an invalid regexp string.");
                }
            }
        }
    }

    private byte getValidEnvByte(int environment, String regexp) {
        boolean regExpValid = false;
        int iteration = 0;
        byte value = 0;

        while (!regExpValid) {
            // High nibble is the environment, low nibble a random 0–15: environment 3 with a draw
            // of 7 gives 0x37; environment 15 gives 0xF0, which is -16 as a byte.
            value = (byte) (environment << HALF_BYTE_IN_BITS);
            value = (byte) (value + new SecureRandom().nextInt(CODE_CHARACTERS));

            byte[] temp = new byte[1];
            temp[0] = value;

            String encodedValue = Base32.encode(temp);

            //check regExp pattern
            if (encodedValue.matches(regexp)) {
                regExpValid = true;
            }
            iteration++;
            if (iteration > 100) {
                throw new RuntimeException("Suspected endless loop. Probably due to an invalid regexp string.");
            }
        }
        return value;
    }

    public String formatEncoded() {
        StringBuilder sb = new StringBuilder();
        String code = encoded();
        int idx = 0;
        // Example: ABCDEFGHIJKLMNOP becomes ABCD-EFGH-IJKL-MNOP; no dash follows the sixteenth
        // character.
        while (idx < CODE_CHARACTERS) {
            sb.append(code.charAt(idx++));
            if (idx < CODE_CHARACTERS && idx % CODE_PART_SIZE == 0) {
                sb.append(PART_SEPARATOR);
            }
        }
        return sb.toString();
    }

    public int environment() {
        return environment;
    }

    public static int environmentFromCode(String code) {
        // The 0xF0 mask undoes sign extension: byte 0xF7 is -9, masks to 240, and shifting four
        // bits gives 15.
        return (Base32.decode(code)[0] & HIGH_BITS_FILTER) >> HALF_BYTE_IN_BITS;
    }

    public static boolean validateCodeFormat(String code) {
        if (StringUtils.isEmpty(code)) {
            return false;
        }
        // StringTokenizer skips empty groups from doubled, leading or trailing dashes; only the
        // group count and group lengths are checked, not the characters.
        StringTokenizer st = new StringTokenizer(code, PART_SEPARATOR);
        if (st.countTokens() == CODE_PARTS) {
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                if (s.length() != CODE_PART_SIZE) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public static byte[] decode(String code) {
        if (!validateCodeFormat(code)) {
            throw new IllegalArgumentException("Invalid invitation code format");
        }
        // Dashes are removed only after the layout has been accepted.
        return Base32.decode(code.replace(PART_SEPARATOR, ""));
    }

    String encoded() {
        return Base32.encode(invitationCode);
    }
}
