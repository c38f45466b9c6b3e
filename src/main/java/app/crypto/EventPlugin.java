package app.crypto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The first plugin of the event tracker: it adds each event's numeric parameters to its parameters, the ones the
 * tracker sends.
 */
public class EventPlugin implements ItemMapper {

    @Override
    public Iterable<ApduMessage> mapAll(Iterable<? extends ApduMessage> apduMessages) {
        List<ApduMessage> mapped = new ArrayList<>();
        for (ApduMessage message : apduMessages) {
            mapped.add(message.getNumericParameters().isEmpty() ? message : new Merged(message));
        }
        return mapped;
    }

    private static final class Merged implements ApduMessage {
        private final ApduMessage message;
        private final Map<String, Object> parameters;

        Merged(ApduMessage message) {
            this.message = message;
            this.parameters = new HashMap<>(message.getParameters());
            this.parameters.putAll(message.getNumericParameters());
        }

        @Override
        public EventType getType() {
            return message.getType();
        }

        @Override
        public Map<String, Object> getParameters() {
            return parameters;
        }

        @Override
        public Map<String, Number> getNumericParameters() {
            return message.getNumericParameters();
        }
    }
}
