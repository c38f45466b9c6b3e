package app.crypto;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs sessions with network readers: connects to the reader over TCP and answers its APDUs
 * through a reader session until the reader closes the connection.
 */
public class NetworkClient implements NetworkReaderController {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkClient.class);
    private static final int BUFFER_SIZE = 1048576;

    private final NetworkParameters parameters;
    private final CardState cardState;

    public NetworkClient(NetworkParameters parameters, CardState cardState) {
        this.parameters = parameters;
        this.cardState = cardState;
    }

    @Override
    public void openNetworkReader(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                openNetworkReaderSynchronous(uri);
            }
        }).start();
    }

    @Override
    public boolean openNetworkReaderSynchronous(Uri uri) {
        SocketResource resource = new SocketResource(parameters, uri, BUFFER_SIZE);
        try {
            resource.open();
        } catch (Exception e) {
            LOGGER.warn("Could not connect to network reader", e);
            return false;
        }

        ReaderSession session = ReaderSessionFactory.create(MobileKeysApi.getInstance().getMobileKeys(),
                new ConnectionEventFactory(uri.toString(), cardState));
        try {
            ApduCommand command;
            while ((command = resource.read()) != null) {
                resource.write(session.process(command));
            }
        } catch (Exception e) {
            LOGGER.warn("Network reader session failed", e);
        } finally {
            session.close();
            resource.close();
        }
        return true;
    }
}
