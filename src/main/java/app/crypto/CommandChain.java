/*
 * Runs a list of outcome providers in order, stopping at the first whose outcome is not ready and
 * returning that outcome, or the last one if all are ready.
 */
package app.crypto;

import java.util.Iterator;
import java.util.List;

public class CommandChain implements OutcomeProvider {
    private final List<OutcomeProvider> commands;

    public CommandChain(List<OutcomeProvider> commands) {
        // An empty list is rejected so createOutcome always runs at least one provider.
        if (commands.isEmpty()) throw new IllegalStateException(StringDecoder.decode("", '\u007f', '\0'));
        this.commands = commands;
    }

    public OutcomeResult createOutcome() {
        OutcomeResult outcomeResult = null;
        Iterator<OutcomeProvider> iterator = commands.iterator();
        while(iterator.hasNext()) {
            outcomeResult = iterator.next().createOutcome();
            if (!outcomeResult.isReady()) break;
        }
        return outcomeResult;
    }

}
