package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.session.ReaderSession;

/**
 * Creates the reader sessions used by HCE and network readers.
 */
public final class ReaderSessionFactory {

    private ReaderSessionFactory() {
    }

    public static ReaderSession create(MobileKeys mobileKeys, SeosCardSession host) {
        return new KeysReaderSession(mobileKeys, host);
    }
}
