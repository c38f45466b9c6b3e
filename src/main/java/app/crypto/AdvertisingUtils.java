package app.crypto;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class AdvertisingUtils {
    private final byte version;
    private final boolean rssiPresent;
    private final boolean extended;
    private final boolean hasName;
    private final byte[] trailingBytes;
    private final String name;
    private RssiConfiguration rssiConfiguration;
    private Set<OpeningType> openingTypes;
    public static final short PROFILE_ID = 302;

    public AdvertisingUtils(byte version, int rssi1, int rssi2, int rssi3, int rssi4, boolean rssiPresent, boolean extended, boolean hasName, byte[] trailingBytes, String name, Set<OpeningType> openingTypes) {
        this.version = version;
        this.rssiPresent = rssiPresent;
        this.extended = extended;
        this.hasName = hasName;
        this.trailingBytes = trailingBytes;
        this.name = name;
        this.openingTypes = openingTypes;
        this.rssiConfiguration = new RssiConfiguration(rssi1, rssi2, rssi3, rssi4);
    }

    public boolean supportsOpeningType(OpeningType type) {
        return this.openingTypes.contains(type);
    }

    public Set<OpeningType> getOpeningTypes() {
        return Collections.unmodifiableSet(this.openingTypes);
    }

    public byte getVersion() {
        return this.version;
    }

    public CommunicationProfileVersion getProfileVersion() {
        if (this.version == 1) {
            return CommunicationProfileVersion.V1;
        }
        return this.version == 0 ? CommunicationProfileVersion.V0 : CommunicationProfileVersion.V1NA;
    }

    public boolean isRssiPresent() {
        return this.rssiPresent;
    }

    public boolean isExtended() {
        return this.extended;
    }

    public boolean hasName() {
        return this.hasName;
    }

    public String getName() {
        return this.name;
    }

    public byte[] getTrailingBytes() {
        return this.trailingBytes;
    }

    public RssiConfiguration getRssiConfiguration() {
        return this.rssiConfiguration;
    }

    /**
     * The bytes the reader advertises after its record (the optional scan response data).
     */
    public byte[] getPayload() {
        return this.trailingBytes;
    }

    /**
     * The reader asks for NFC tap (flag 0x80, set when no RSSI levels are given).
     */
    public boolean isNfcTapPreferred() {
        return !this.rssiPresent;
    }

    /**
     * The reader supports enhanced tap (flag 0x40).
     */
    public boolean isEnhancedTapSupported() {
        return this.extended;
    }

    /**
     * The network address (host and port) the reader advertises, or null.
     */
    public String networkAddress() {
        return this.name;
    }

    public static UUID uuidForCompany(String key, int companyId) {
        return makeUuid(key, companyId);
    }

    public static UUID uuidForService(String key, int serviceId) {
        return makeUuid(key, serviceId);
    }

    public static UUID uuidForDevice(String key, int deviceId) {
        return makeUuid(key, deviceId);
    }

    public static byte[] encodeOpeningTypes(Set<OpeningType> openingTypes, int trailingValue) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte mask = 0;

        OpeningType type;
        for (Iterator iterator = openingTypes.iterator(); iterator.hasNext(); mask = (byte) (mask | type.supportedBitMask())) {
            type = (OpeningType) iterator.next();
        }

        stream.write(18);
        stream.write(mask);
        stream.write(trailingValue);
        return stream.toByteArray();
    }

    public static byte[] encodeAdvertisement(Set<OpeningType> openingTypes, int rssi1, int rssi2, int rssi3, int rssi4, boolean hasRssi4, boolean rssiPresent, boolean hasName, boolean extended, int extraValue, int extraShort) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int length = hasRssi4 ? 21 : 20;
        byte flags = 0;
        if (!rssiPresent) {
            flags = (byte) (-128 | flags);
        }

        if (hasName) {
            flags = (byte) (64 | flags);
        }

        if (extended) {
            flags = (byte) (16 | flags);
            ++length;
            length += 5;
        }

        OpeningType type;
        for (Iterator iterator = openingTypes.iterator(); iterator.hasNext(); flags = (byte) (flags | type.supportedBitMask())) {
            type = (OpeningType) iterator.next();
        }

        stream.write(length);
        stream.write(flags);
        stream.write(rssi1);
        stream.write(rssi2);
        stream.write(rssi3);
        if (hasRssi4) {
            stream.write(rssi4);
        }

        if (extended) {
            byte[] extraBytes = encodeBytes(extraValue);

            for (byte b : extraBytes) {
                stream.write(b);
            }

            stream.write(extraShort >> 8 & 255);
            stream.write(extraShort & 255);
        }

        return stream.toByteArray();
    }

    private static byte[] encodeBytes(int value) {
        return new byte[]{};
    }

    public static AdvertisingUtils parse(ByteBuffer buffer, Short profileId, AdvertisingUtils fallback) {
        try {
            if (profileId != 302) {
                return fallback;
            }

            byte headerByte = buffer.get();
            byte version = (byte) ((headerByte & -16) >>> 4);
            if (version != 1) {
                return fallback;
            }

            byte length = (byte) (headerByte & 15);
            ByteBuffer payload = buffer.slice();
            int limit = Math.min(payload.limit(), length);
            payload.limit(limit);
            buffer.position(buffer.position() + limit);
            byte[] trailing = new byte[buffer.remaining()];
            buffer.get(trailing);
            return decodeAdvertisement(payload, version, trailing);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static UUID makeUuid(String prefix, Integer value) {
        UUID base = UUID.fromString(prefix + HexUtils.toHex(UUID_SUFFIX));
        long uuid = base.getLeastSignificantBits() | value;
        return new UUID(base.getMostSignificantBits(), uuid);
    }

    private static AdvertisingUtils decodeAdvertisement(ByteBuffer buffer, byte version, byte[] trailingBytes) {
        Set<OpeningType> openingTypes = EnumSet.noneOf(OpeningType.class);
        byte flags = buffer.get();
        boolean extended = (flags & 64) != 0;
        boolean rssiPresent = (flags & 128) == 0;
        boolean hasName = (flags & 16) != 0;

        for (OpeningType type : OpeningType.values()) {
            if ((flags & type.supportedBitMask()) != 0) {
                openingTypes.add(type);
            }
        }

        int rssi1 = buffer.get();
        int rssi2 = 0;
        int rssi3 = 0;
        int rssi4 = -75;
        if (buffer.hasRemaining()) {
            rssi2 = buffer.get();
        }

        if (buffer.hasRemaining()) {
            rssi3 = buffer.get();
        }

        if (buffer.hasRemaining()) {
            rssi4 = buffer.get();
        }

        String name = null;
        if (buffer.hasRemaining() && hasName) {
            name = readName(buffer);
        }

        AdvertisingUtils result = new AdvertisingUtils(version, rssi1, rssi2, rssi3, rssi4, rssiPresent, extended, hasName, trailingBytes, name, openingTypes);
        return result;
    }

    private static String readName(ByteBuffer buffer) {
        try {
            byte hi = buffer.get();
            byte middle = buffer.get();
            byte low = buffer.get();
            byte ext = buffer.get();
            short extra = buffer.getShort();
            return String.format(StringDecoder.decodeTriple("", '\u0098', '\u00fd', '\u0002'), unsignedByteString(ext), unsignedByteString(low), unsignedByteString(middle), unsignedByteString(hi), unsignedShortString(extra));
        } catch (Exception e) {
            return null;
        }
    }

    private static String unsignedByteString(byte b) {
        return String.valueOf(b & 255);
    }

    private static String unsignedShortString(short s) {
        return String.valueOf(s & '\uffff');
    }

    public static final byte VERSION_V0 = 0;
    private static final int VERSION_V1 = 1;
    private static final byte LENGTH_MASK = 15;
    private static final byte RESERVED_MASK = -16;
    private static final byte FLAG_BIT_80 = -128;
    private static final byte FLAG_BIT_40 = 64;
    private static final byte FLAG_NAME_PRESENT = 64;
    private static final byte FLAG_BIT_10 = 16;
    private static final int HEADER_SIZE = 4;
    private static final byte[] UUID_SUFFIX = new byte[]{0, 0, 0};
}
