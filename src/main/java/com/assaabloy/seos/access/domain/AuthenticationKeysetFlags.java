/*
 * Builds and parses the flag bytes of an authentication keyset, for both the plain and the AKE key
 * type. Builder writes a first flag byte, then a second flag byte only when one of its
 * requirements is set, then a zero byte, then two bytes of pseudo-random card data when that mode
 * is chosen. AkeBuilder always writes exactly two bytes, with bit 4 of the first byte and bit 1 of
 * the second set. fromKeysetData reads those same bits to work out how many leading bytes of raw
 * keyset data belong to the flags. The getters test bits in the stored array, so the builders and
 * the parser must agree on bit positions.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import static com.assaabloy.seos.access.internal.util.BitOperation.asByte;
import static com.assaabloy.seos.access.internal.util.BitOperation.isBitSet;
import static com.assaabloy.seos.access.internal.util.BitOperation.setBit;
import static com.assaabloy.seos.access.internal.util.ByteUtils.shortToByteArray;

public final class AuthenticationKeysetFlags extends KeysetFlags {

    public enum KekMode {STATIC, DYNAMIC}

    /**
     * Bit positions in the first flag byte; bit 4 of that byte, used inline below, marks that a
     * second flag byte follows.
     */
    private static final int PSEUDO_RANDOM_MODE_BIT = 3;
    private static final int OPTIONAL_BIT = 5;
    private static final int SECURE_MESSAGING_BIT = 7;
    /**
     * Bit positions in the second flag byte, read through isSetInSecondByte;
     * PSEUDO_RANDOM_MODE_BIT and REQUIRE_DYNAMIC_KEK share the value 3 but apply to different
     * bytes.
     */
    private static final int DISABLE_LAST_AUTH_BIT = 0;
    private static final int REQUIRE_STATIC_KEK = 2;
    private static final int REQUIRE_DYNAMIC_KEK = 3;
    private static final int REQUIRE_BIOMETRICS = 6;

    AuthenticationKeysetFlags(byte[] flags) {
        super(flags);
    }

    public boolean isOptional() {
        return isBitSet(flags[0], OPTIONAL_BIT);
    }

    public boolean isSecureMessagingRequired() {
        return isBitSet(flags[0], SECURE_MESSAGING_BIT);
    }

    public boolean isLastAuthenticationInfoDisabled() {
        return isSetInSecondByte(DISABLE_LAST_AUTH_BIT);
    }

    public boolean isPseudoRandomMode() {
        return isBitSet(flags[0], PSEUDO_RANDOM_MODE_BIT);
    }

    public boolean isStaticKekRequired() {
        return isSetInSecondByte(REQUIRE_STATIC_KEK);
    }

    public boolean isDynamicKekRequired() {
        return isSetInSecondByte(REQUIRE_DYNAMIC_KEK);
    }

    public boolean isBiometricsRequired() {
        return isSetInSecondByte(REQUIRE_BIOMETRICS);
    }

    public boolean isAkeKey() {
        return getKeyType() == KeyType.AUTHENTICATION_KEY_AKE;
    }

    @Override
    byte[] encode() {
        byte[] keysetFlags = super.encode();
        // non-AKE keys clear the byte that follows the flag bytes
        if (!isAkeKey()) {
            // Index 1 holds the zero byte when bit 4 is clear; with bit 4 set the second flag byte
            // sits at index 1 and the zero byte moves to index 2.
            keysetFlags[1 + (isBitSet(flags[0], 4) ? 1 : 0)] = 0x00;
        }
        return ArrayUtils.copy(keysetFlags);
    }

    public static class Builder extends KeysetFlags.Builder<Builder> {
        private boolean optional = false;
        /**
         * Secure messaging starts as required and can only be turned off; the Boolean fields stay
         * null until a with-method sets them, and setAndTrue reads null as false.
         */
        private boolean secureMessagingRequired = true;
        private Short pseudoRandomCardData;
        private Boolean staticKek;
        private Boolean dynamicKek;
        private Boolean disableLastAuthenticationInfo;
        private Boolean requireBiometrics;

        /**
         * Calling this once for each mode sets both the static and the dynamic KEK bits; a null
         * mode makes the switch throw NullPointerException before the default branch is reached.
         */
        public Builder withKekMode(KekMode kekMode) {
            switch (kekMode) {
                case STATIC: staticKek = true; break;
                case DYNAMIC: dynamicKek = true; break;
                default: throw new IllegalArgumentException("Unknown KEK mode: " + kekMode);
            }
            return this;
        }

        public Builder withOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        public Builder withOptionalSecureMessaging() {
            this.secureMessagingRequired = false;
            return this;
        }

        public Builder withLastAuthenticationInfoDisabled() {
            this.disableLastAuthenticationInfo = true;
            return this;
        }

        /**
         * A non-null card data value also switches on pseudo-random mode in build(), and its two
         * bytes are appended after the zero byte.
         */
        public Builder withPseudoRandomMode(short cardData) {
            this.pseudoRandomCardData = cardData;
            return this;
        }

        public Builder withBiometricsRequired() {
            this.requireBiometrics = true;
            return this;
        }

        public AuthenticationKeysetFlags build() {
            FluentOutputStream data = new FluentOutputStream();
            int byte10 = commonFlags(KeyType.AUTHENTICATION_KEY);
            byte10 = setBit(byte10, PSEUDO_RANDOM_MODE_BIT, pseudoRandomCardData != null);
            // Bit 4 is set exactly when secondByte below turns out non-zero, because
            // requiresSecondByte checks the same four options, which keeps fromKeysetData's length
            // count consistent.
            byte10 = setBit(byte10, 4, requiresSecondByte());
            byte10 = setBit(byte10, OPTIONAL_BIT, optional);
            byte10 = setBit(byte10, SECURE_MESSAGING_BIT, secureMessagingRequired);

            data.write(asByte(byte10));


            int secondByte = 0;
            secondByte = setBit(secondByte, DISABLE_LAST_AUTH_BIT, setAndTrue(disableLastAuthenticationInfo));
            secondByte = setBit(secondByte, REQUIRE_STATIC_KEK, setAndTrue(staticKek));
            secondByte = setBit(secondByte, REQUIRE_DYNAMIC_KEK, setAndTrue(dynamicKek));
            secondByte = setBit(secondByte, REQUIRE_BIOMETRICS, setAndTrue(requireBiometrics));


            // For example, when only biometrics is required, secondByte has only bit 6 set and the
            // output is the first byte, this byte, then the zero byte; with nothing set the output
            // is only the first byte and the zero byte.
            if (secondByte != 0) {
                data.write(asByte(secondByte));
            }

            // Non-AKE flags always include this zero byte, and fromKeysetData counts it in its
            // base length of 2.
            data.write((byte) 0);

            if (pseudoRandomCardData != null) {
                data.write(shortToByteArray(pseudoRandomCardData));
            }

            return new AuthenticationKeysetFlags(data.toByteArray());
        }

        private boolean requiresSecondByte() {
            return setAndTrue(disableLastAuthenticationInfo)
                    || setAndTrue(staticKek)
                    || setAndTrue(dynamicKek)
                    || setAndTrue(requireBiometrics);
        }

        private boolean setAndTrue(Boolean condition) {
            return condition != null && condition;
        }
    }

    /**
     * Starts from 2 bytes (flag byte plus zero byte), adds 1 when bit 4 announces a second flag
     * byte, takes it back when that second byte has bit 1 set as AkeBuilder writes it, and adds 2
     * for pseudo-random card data. For example, a second byte without bit 1 plus pseudo-random
     * mode copies 5 bytes. Arrays.copyOf drops the keyset bytes after that length and pads with
     * zeros if rawData is shorter.
     */
    static AuthenticationKeysetFlags fromKeysetData(byte[] rawData) {
        KeyType keyType = getKeyType(rawData);
        if (keyType != KeyType.AUTHENTICATION_KEY && keyType != KeyType.AUTHENTICATION_KEY_AKE) {
            throw new IllegalStateException("Invalid key type, key flags are not from an authentication key");
        }
        int keyFlagsLength = 2;
        if (isBitSet(rawData[0], 4)) {
            keyFlagsLength++;
            if (isBitSet(rawData[1], 1))
                keyFlagsLength--;
        }
        if (isBitSet(rawData[0], PSEUDO_RANDOM_MODE_BIT))
            keyFlagsLength += 2;
        byte[] keyFlagsData = Arrays.copyOf(rawData, keyFlagsLength);
        return new AuthenticationKeysetFlags(keyFlagsData);
    }

    /**
     * Builds AKE flags: no trailing zero byte and no pseudo-random data, and bit 4 plus bit 1 of
     * the second byte are always set so that fromKeysetData reads a length of 2.
     */
    public static class AkeBuilder extends KeysetFlags.Builder<AkeBuilder> {
        private boolean secureMessagingRequired = true;
        private Boolean disableLastAuthenticationInfo;

        public AkeBuilder withOptionalSecureMessaging() {
            this.secureMessagingRequired = false;
            return this;
        }

        public AkeBuilder withLastAuthenticationInfoDisabled() {
            this.disableLastAuthenticationInfo = true;
            return this;
        }

        public AuthenticationKeysetFlags build() {
            FluentOutputStream data = new FluentOutputStream();
            int byte10 = commonFlags(KeyType.AUTHENTICATION_KEY_AKE);
            byte10 = setBit(byte10, 4, true);
            byte10 = setBit(byte10, SECURE_MESSAGING_BIT, secureMessagingRequired);

            data.write(asByte(byte10));


            int secondByte = 0;
            secondByte = setBit(secondByte, DISABLE_LAST_AUTH_BIT, setAndTrue(disableLastAuthenticationInfo));
            // Bit 1 of the second byte is what fromKeysetData checks to leave the zero byte out of
            // its length count.
            secondByte = setBit(secondByte, 1, true);

            data.write(asByte(secondByte));
            return new AuthenticationKeysetFlags(data.toByteArray());
        }

        private boolean setAndTrue(Boolean b) {
            return b != null && b;
        }
    }
}
