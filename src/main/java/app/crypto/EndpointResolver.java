package app.crypto;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

/**
 * Resolving {@link EndpointInfo} through {@link SeosSecureElement}
 */
public class EndpointResolver {

  private final SeosSecureElement connector;
  private final SessionSettings settings;

  private final Environment environment;

  public EndpointResolver(SeosSecureElement connector, SessionSettings settings, Environment environment) {
    this.connector = connector;
    this.settings = settings;
    this.environment = environment;
  }

  public EndpointInfo fetchEndpointInfo() throws SessionException {
    Session session = null;

    try {
      try {
        session = connector.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
      } catch (SessionException e) {
        // Fall back to an empty SEOS selection with the Genesis privacy keyset
        SessionParameters parameters = new SessionParameters.Builder()
            .setSelection(Select.selectEmptySeos())
            .setPrivacyKeyset(new GenesisPrivacyKeyset())
            .build();
        session = connector.openSession(parameters);
      }

      return readEndpointInfo(session);

    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  private EndpointInfo readEndpointInfo(Session session) {
    CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
    ResultChecker.throwIfFailed(result, StringTable.decodeSimple("", '\u00b8', '\0'));

    CommandResult versionResult = session.execute(Commands.getSeosObject(SeosObjects.dataObject(VersionInfo.SEOS_TAG)));
    ResultChecker.throwIfFailed(versionResult, StringTable.decodeSimple("", '\u0010', '\u0002'));

    final VersionInfo versionInfo;
    final Environment environment;
    if (versionResult.hasResponseData()) {
      versionInfo = VersionInfo.parse(((DataObject) versionResult.responseData()).seosData());
      environment = resolveEnvironment(versionInfo);

    } else {
      versionInfo = VersionInfo.UNKNOWN;
      environment = null;
    }

    if (!result.hasResponseData()) {
      throw new SecureElementException(StringTable.decodeSimple("", '\u00f3', '\0'));
    }

    return new EndpointInfo(versionInfo, environment,
        (EndpointParameters) result.responseData(), session.selectionResult(),
        settings.getReaderName(), settings);
  }

  private Environment resolveEnvironment(VersionInfo versionInfo) {
    int code = versionInfo.getCount();
    final Environment res;

    if (environment != null && environment.code() != code) {
      throw new ApiException(InternalErrorCode.ENDPOINT_ERROR,
          StringTable.decodeTriple("", '\u0004', '\u008d', '\u0001'));
    }

    if (environment == null && code == 4) {
      throw new ApiException(InternalErrorCode.ENDPOINT_ERROR,
          StringTable.decodeTriple("", '\u00f5', '\u00e6', '\u0001'));
    }

    if (code == 4) {
      res = environment;
    } else {
      res = DefaultSettings.fromCode(versionInfo.getCount());
    }

    return res;
  }

}
