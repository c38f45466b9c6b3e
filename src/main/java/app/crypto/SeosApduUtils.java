package app.crypto;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Arrays;

/**
 * APDU helpers for the reader's selects of the Seos applet.
 */
public final class SeosApduUtils {

    private static final byte TAG_FCI = (byte) 0x6F;
    private static final byte TAG_DF_NAME = (byte) 0x84;

    private SeosApduUtils() {
    }

    /**
     * @return true if the AID names the Seos applet or the Seos file system applet
     */
    public static boolean isSeosAid(byte[] aid) {
        return Arrays.equals(aid, SeosConstants.getSeosAppletAid())
                || Arrays.equals(aid, SeosConstants.getSeosFileSystemAppletAid());
    }

    /**
     * @return a successful select answer whose file control information names the selected AID
     */
    public static ApduResult wrapResponse(byte[] aid) {
        byte[] fci = new byte[aid.length + 4];
        fci[0] = TAG_FCI;
        fci[1] = (byte) (aid.length + 2);
        fci[2] = TAG_DF_NAME;
        fci[3] = (byte) aid.length;
        System.arraycopy(aid, 0, fci, 4, aid.length);
        return new ApduResult(StatusWord.NO_ERROR, fci);
    }
}
