package app.crypto;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * A Seos session on the secure element; closing it also closes the connection it was opened on.
 */
public class SeosSession implements Session {
    private final SecureElementConnection connection;
    private final Session session;

    public SeosSession(SecureElementConnection connection, Session session) {
        this.connection = connection;
        this.session = session;
    }

    @Override
    public <T> CommandResult<T> execute(Command<T> command) {
        return session.execute(command);
    }

    @Override
    public void reSelect(SessionParameters sessionParameters) throws SessionException {
        session.reSelect(sessionParameters);
    }

    @Override
    public SelectionResult selectionResult() {
        return session.selectionResult();
    }

    @Override
    public void close() {
        try {
            session.close();
        } finally {
            connection.close();
        }
    }

    @Override
    public boolean isOpen() {
        return session.isOpen() && connection.isConnectionOpen();
    }
}
