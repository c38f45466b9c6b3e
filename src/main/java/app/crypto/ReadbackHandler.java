package app.crypto;

import com.assaabloy.mobilekeys.api.internal.readback.Apdus;
import com.assaabloy.mobilekeys.api.internal.readback.Open;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReadbackHandler {
  private final SeosSecureElement reader;
  private final String keyId;
  private final String deviceId;
  private ConnectionInfo transport;

  public ReadbackHandler(SeosSecureElement reader, String keyId, String deviceId) {
    this.transport = new HttpTransport();
    this.reader = reader;
    this.keyId = keyId;
    this.deviceId = deviceId;
  }

  public void performReadback(String url) throws SeosException2 {
    ReaderSession session = null;
    try {
      final Gson gson = new Gson();

      Open open = new Open(keyId, deviceId);
      HttpResponse response = transport.requestWithType(url, gson.toJson(open), ConnectionInfo.HttpMethod.POST);
      if (!response.isSuccess()) {
        throw new ReadbackException(StringTable.decodeSimple("", '\u008e', '\u0003') + response.getErrorMessage());
      }
      Apdus apdus = gson.fromJson(response.getBody(), Apdus.class);
      if (!apdus.getReadbackApdus().isEmpty()) {
        session = reader.createReaderSession(SeosConstants.getSeosAppletAid(), false);
      }

      while (!apdus.getReadbackApdus().isEmpty()) {
        List<String> responseApdus = processApdus(session, apdus.getReadbackApdus());

        Apdus responseBody = new Apdus(apdus.getSessionId(), responseApdus);
        response = transport.requestWithType(url, gson.toJson(responseBody), ConnectionInfo.HttpMethod.PUT);
        if (!response.isSuccess()) {
          throw new ReadbackException(StringTable.decodeSimple("", '\u0089', '\u0002') + response.getErrorMessage());
        }
        apdus = gson.fromJson(response.getBody(), Apdus.class);
      }
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  private List<String> processApdus(ReaderSession session, List<String> apduStrings) {
    List<String> result = new ArrayList<>(apduStrings.size());

    for (String apduString : apduStrings) {
      ApduCommand apdu = ApduCommand.parseHexString(apduString);
      ApduResult apduResult = session.process(apdu);
      result.add(apduResult.toHexString());

      // Got more data to read, create readback result for that
      while (apduResult.isMoreDataStatus()) {
        ApduCommand response = SeosApduFactory.getResponseCommand(apduResult.status());
        apduResult = session.process(response);
        result.add(apduResult.toHexString());
      }

      if (!apduResult.isValidStatus()) {
        // APDU processing unsuccessful, stop executing.
        break;
      }
    }

    return result;
  }

  public void setTransport(ConnectionInfo transport) {
    this.transport = transport;
  }
}
