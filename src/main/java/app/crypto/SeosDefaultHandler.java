/*
 * Supplies the opening request of BaseTransaction.createOutcome: a bodiless GET whose path is
 * built from the applet id, instance id and stored reader id; any successful reply with a body
 * then drives the POST loop there.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class SeosDefaultHandler extends SeosCommandHandler
{
	public SeosDefaultHandler(String appletId, String instanceId, SessionSettings pollRecorder, ConnectionInfo connectionInfo, SeosSecureElement connection, MobileKeysCallback callback, ConnectionCallback eventDispatcher)
	{
		super(appletId, instanceId, pollRecorder, connectionInfo, connection, callback, eventDispatcher);
	}

	@Override
	public HttpResponse sendCommand(ConnectionInfo connectionInfo) throws SeosException2
	{
		return connectionInfo.requestWithType(StringFormats.formatTripleAlt(getAppletId(), getInstanceId(), getStoredToken()), null, ConnectionInfo.HttpMethod.GET);
	}
}
