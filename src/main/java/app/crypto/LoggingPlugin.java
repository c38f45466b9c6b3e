package app.crypto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The last plugin of the event tracker: it logs each event that is sent and passes it on.
 */
public class LoggingPlugin implements ItemMapper {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingPlugin.class);

    @SuppressWarnings("unchecked")
    @Override
    public Iterable<ApduMessage> mapAll(Iterable<? extends ApduMessage> apduMessages) {
        for (ApduMessage message : apduMessages) {
            LOG.debug("event {} {}", message.getType().getEventName(), message.getParameters());
        }
        return (Iterable<ApduMessage>) apduMessages;
    }
}
