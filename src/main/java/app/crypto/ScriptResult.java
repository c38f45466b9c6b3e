package app.crypto;

import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The responses of an offline script run on the secure element.
 */
public class ScriptResult {
    private final List<ApduResult> responses;

    public ScriptResult(List<ApduResult> responses) {
        this.responses = responses;
    }

    /**
     * @return the responses as hex strings, in the order of the script's commands
     */
    public List<String> getResponseApdus() {
        List<String> result = new ArrayList<>(responses.size());
        for (ApduResult response : responses) {
            result.add(response.toHexString());
        }
        return result;
    }
}
