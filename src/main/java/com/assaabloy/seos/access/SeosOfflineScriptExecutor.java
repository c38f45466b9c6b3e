package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SeosOfflineScriptExecutor {

    private final ApduConnection connection;

    public SeosOfflineScriptExecutor(ApduConnection connection) {
        this.connection = connection;
    }

    /**
     * Executes an offline script on the connection, fetching further response data while the card reports more data.
     *
     * @param offlineScript the script that should be executed
     * @return a list of the responses from the card
     */
    public List<ApduResult> execute(List<ApduCommand> offlineScript) throws IOException {
        List<ApduResult> apduResults = new ArrayList<>();
        for (ApduCommand command : offlineScript) {
            ApduResult result = this.connection.send(command);
            apduResults.add(result);
            while (result.isMoreDataStatus()) {
                result = this.connection.send(SeosApduFactory.getResponseCommand(result.status()));
                apduResults.add(result);
            }
        }
        return apduResults;
    }

}
