package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class VersionInfo {

    public static final SeosTag SEOS_TAG = new SeosTag(0xff01);

    public static final VersionInfo UNKNOWN = new VersionInfo(1, null, -1);

    private final int version;
    private final String serialNumber;
    private final int count;

    public VersionInfo(int version, String serialNumber, int count) {
        this.version = version;
        this.serialNumber = serialNumber;
        this.count = count;
    }

    public static VersionInfo parse(byte[] bytes) {
        try {
            ASN1Sequence sequence = (ASN1Sequence) new ASN1InputStream(bytes).readObject();
            Enumeration items = sequence.getObjects();

            int version = ((ASN1Integer) items.nextElement()).getValue().intValue();
            if (version != 1) {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR,
                        StringTable.decode("", '\u009b', 'K', '\u0002') + version);
            }

            ASN1Integer serialNumber = (ASN1Integer) items.nextElement();
            ASN1Integer in = (ASN1Integer) items.nextElement();

            return new VersionInfo(version, String.valueOf(serialNumber.getPositiveValue()), in.getPositiveValue().intValue());
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e,
                    StringTable.decode("", '\u00bb', '\u0011', '\u0002'));
        }
    }

    public boolean isValid() {
        return this != UNKNOWN;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getCount() {
        return count;
    }

    public int getVersion() {
        return version;
    }
}
