package app.crypto;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvertisementParser {
    public static final byte MARKER = -75;
    public static final UUID SERVICE_UUID = UUID.fromString(StringTable.decodeSimple("", '\u001c', '\u0002'));
    private static final Logger log = LoggerFactory.getLogger(AdvertisementParser.class);
    private static final byte TYPE_UUID128 = 7;
    private static final byte TYPE_CHANNEL = -1;
    private static final byte TYPE_SHORT_NAME = 8;
    private static final byte TYPE_FULL_NAME = 9;
    private static final byte TYPE_TX_POWER = 10;
    private static final byte DEFAULT_SENSITIVITY = -40;
    private static final byte DEFAULT_RSSI = -65;
    private static final byte DEFAULT_TX_POWER = -50;
    public static final AdvertisingUtils EMPTY_RECORD = new AdvertisingUtils(TYPE_CHANNEL, (byte) -40, (byte) -65, (byte) -50, MARKER, false, false, false, new byte[0], null, Collections.emptySet());
    public final SparseArray<AdvertisingUtils> records;

    public AdvertisementParser(SparseArray<byte[]> records) {
        this.records = new SparseArray();
        this.records.append(302, EMPTY_RECORD);
        for (int i = 0; i < records.size(); i++) {
            int key = records.keyAt(i);
            ByteBuffer buffer = ByteBuffer.wrap((byte[]) records.valueAt(i));
            AdvertisingUtils parsed = AdvertisingUtils.parse(
                buffer, Short.reverseBytes(buffer.getShort()), EMPTY_RECORD);
            this.records.append(key, parsed);
        }
    }

    public static UUID parseServiceUuid(byte[] advertisement) {
        UUID uuid = SERVICE_UUID;
        try {
            TlvReader reader = new TlvReader(advertisement);
            while (true) {
                TagData tag = reader.readObject();
                if (tag == null) {
                    break;
                } else if (tag.getTag() == TYPE_UUID128 && tag.getPayload().length == 16) {
                    uuid = readUuid(tag.getPayload());
                }
            }
        } catch (Exception e) {
            log.warn(StringTable.decodeSimple("", 'L', '\u0004'));
        }
        return uuid;
    }

    private static UUID readUuid(byte[] payload) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        long lsb = byteBuffer.getLong();
        long msb = byteBuffer.getLong();
        return new UUID(msb, lsb);
    }

    public static String decodeString(byte[] bytes) {
        return new String(bytes);
    }

    public ReaderInfo parseAdvertisement(byte[] advertisement) {
        UUID serviceUuid = SERVICE_UUID;
        AdvertisingUtils record = EMPTY_RECORD;
        String name = "";
        Integer txPower = null;
        try {
            TlvReader reader = new TlvReader(advertisement);
            while (true) {
                TagData tag = reader.readObject();
                if (tag == null) {
                    break;
                }
                switch (tag.getTag()) {
                    case -1: // manufacturer specific data
                        record = parseRecord(tag.getPayload());
                        break;
                    case TYPE_UUID128: // UUID128
                        if (tag.getPayload().length == 16) {
                            serviceUuid = readUuid(tag.getPayload());
                            break;
                        }
                        break;
                    case TYPE_SHORT_NAME: // Short name
                    case TYPE_FULL_NAME: // Full name
                        name = decodeString(tag.getPayload());
                        break;
                    case TYPE_TX_POWER: // TX power
                        txPower = (int) tag.getPayload()[0];
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            log.warn(StringTable.decodeTriple("", '\u00a6', 'V', '\u0003'));
        }
        return new ReaderInfo(serviceUuid, record, name, txPower);
    }

    public AdvertisingUtils parseRecord(byte[] data) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            Short version = Short.reverseBytes(buffer.getShort());
            return AdvertisingUtils.parse(buffer, version, records.get(version, EMPTY_RECORD));
        } catch (RuntimeException e) {
            return EMPTY_RECORD;
        }
    }
}
