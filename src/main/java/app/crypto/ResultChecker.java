package app.crypto;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.commands.CommandResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResultChecker {
    private static final Logger LOG = LoggerFactory.getLogger(ResultChecker.class);

    private ResultChecker() {
    }

    public static void throwIfFailed(CommandResult result, String message) {
        if (result.status() == CommandResult.Status.FAILED) {
            String fullMessage = message + StringTable.decodeTriple("", 'z', 'f', '\u0000') + result.statusWord();
            LOG.warn(fullMessage);
            throw new SecureElementException(fullMessage, result.statusWord());
        }
    }
}
