package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/**
 * A reader session on the secure element: the given applet is selected, then APDUs pass through as they are.
 */
public class SeosSessionFactory implements ReaderSession {
    private final SecureElementConnection connection;

    public SeosSessionFactory(SecureElementConnection connection, byte[] aid, boolean activated) throws IOException {
        this.connection = connection;
        connection.select(aid, activated);
    }

    @Override
    public ApduResult process(ApduCommand apduCommand) {
        try {
            return connection.send(apduCommand);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e);
        }
    }

    @Override
    public boolean isSessionOpen() {
        return connection.isConnectionOpen();
    }

    @Override
    public void close() {
        connection.close();
    }
}
