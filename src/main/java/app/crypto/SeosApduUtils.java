package app.crypto;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Utility class for handling AIDs
 * <p/>
 * Application identifier, part of applet selection process.
 *
 */
public final class SeosApduUtils
{

    private static final byte[] seosPrefix = HexUtils.toBytes(StringDecoder.decode("", '\u0018', '\u0003'));

    private static final int tagFci = 0x6f;
    private static final int tagDataField = 0x84;

    private SeosApduUtils()
    {
    }


    public static boolean isSeosAid(byte[] aid)
    {
        return Arrays.equals(SeosConstants.getSeosAppletAid(), aid) || hasSeosPrefix(aid);
    }

    public static boolean hasSeosPrefix(byte[] aid)
    {
        return aid.length > seosPrefix.length && Arrays.equals(seosPrefix, Arrays.copyOf(aid, seosPrefix.length));
    }

    public static ApduResult wrapResponse(byte[] data)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(tagFci);
        os.write(2 + data.length);
        os.write(tagDataField);
        os.write(data.length);
        os.write(data, 0, data.length);
        os.write(StatusWord.NO_ERROR.toBytes(), 0, 2);

        return new ApduResult(os.toByteArray());
    }

}
