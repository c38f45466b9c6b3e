package app.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.seos.access.internal.util.HexUtils;

import org.bouncycastle.util.Arrays;

public class KeyBytes {
    public static final KeyBytes defaultKey;
    public static final KeyBytes secondaryKey;
    public static final KeyBytes tertiaryKey;
    private static final short maxLength;
    private static final short blockSize;
    private static final byte[] prefix;
    private static final byte[] header;
    private static final byte[] footer;
    private final byte[] data;

    static {
        defaultKey = new KeyBytes(HexUtils.toBytes(StringDecoder.decodeSimple("", '\u009d', '\u0004')));
        secondaryKey = new KeyBytes(HexUtils.toBytes(StringDecoder.decodeSimple("", '\u008a', '\u0002')));
        tertiaryKey = new KeyBytes(HexUtils.toBytes(StringDecoder.decodeSimple("", 'F', '\u0002')));
        maxLength = 8000;
        blockSize = 32;
        prefix = HexUtils.toBytes(StringDecoder.decodeTriple("", '\r', '\u0014', '\u0003'));
        header = Arrays.concatenate(prefix, ByteUtils.shortToByteArray(maxLength), HexUtils.toBytes(StringDecoder.decodeTriple("", '\u00ce', '\u0004', '\u0001')));
        footer = Arrays.concatenate(HexUtils.toBytes(StringDecoder.decodeSimple("", '\u00fd', '\u0005')), ByteUtils.shortToByteArray(blockSize));
    }
    public KeyBytes(byte[] bytes) {
        this.data = ArrayUtils.copy(bytes);
    }

    public static KeyBytes getDefaultInstance() {
        return tertiaryKey;
    }

    public byte[] getData() {
        return ArrayUtils.copy(this.data);
    }

    public byte[] getEncoded(boolean headerOnly) {
        return headerOnly ? header : Arrays.concatenate(prefix, getData());
    }

    public byte[] getFooter() {
        return ArrayUtils.copy(footer);
    }
}
