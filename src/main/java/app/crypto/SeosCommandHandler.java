package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;
import com.google.gson.Gson;

import app.util.StringCipher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

public abstract class SeosCommandHandler extends BaseTransaction
{
	private final SeosSecureElement connection;
	private final SessionSettings pollRecorder;
        private final ConnectionCallback eventDispatcher;
	public final String appletId;
	public final String instanceId;

	public SeosCommandHandler(String appletId, String instanceId, SessionSettings pollRecorder, ConnectionInfo connectionInfo, SeosSecureElement connection, MobileKeysCallback callback, ConnectionCallback eventDispatcher)
	{
		super(connectionInfo, callback);
		this.appletId = appletId;
		this.instanceId = instanceId;
		this.pollRecorder = pollRecorder;
		this.connection = connection;
		this.eventDispatcher = eventDispatcher;
	}

	@Override
	public CommandParts parseCommand(String commandData) throws TransactionException
	{
		Gson gson = new Gson();
		SeosCommand command = gson.fromJson(commandData, SeosCommand.class);

		reportProgress(ProgressType.fromCommandType(command.getSeosCommandType()));

		String token = buildToken(command.getCommandId());

		if (command.getSeosCommandType() == SeosCommandType.POLL)
		{
			invokeThreadMethod(command.getPollIntervalMillis());
			SeosAcknowledgement seosAcknowledgement = new SeosAcknowledgement().withCommandStatus(CommandStatus.OK).withResponseApdus(Collections.emptyList());
			return new CommandParts(new Gson().toJson(seosAcknowledgement), token);
		}
		else
		{
			CommandSequence script = CommandSequence.fromHexStrings(command.getSnmpApdus());
			ScriptResult result = connection.executeOfflineScript(script);
			SeosAcknowledgement seosAcknowledgement = new SeosAcknowledgement().withCommandStatus(CommandStatus.OK).withResponseApdus(result.getResponseApdus());

			if (command.getSeosCommandType() == SeosCommandType.UNINSTALL)
			{
				SecureElementConnection.UninstallResult uninstallResult = connection.uninstall(new AsynchronousUninstallParameters(token, new Gson().toJson(seosAcknowledgement)));

				if (uninstallResult == SecureElementConnection.UninstallResult.ASYNCHRONOUS)
				{
					throw new TransactionException(StringTable.decodeSimple("", (char)152, (char)4), null);
				}
				else if (uninstallResult != SecureElementConnection.UninstallResult.OK)
				{
					seosAcknowledgement.setCommandStatus(CommandStatus.FAILED);
				}
			}

			dispatchEvent(command.getSeosCommandType());

			return new CommandParts(new Gson().toJson(seosAcknowledgement), token);
		}
	}

	// Looks up a static Thread method taking a long by its encoded name and calls it; interruption is ignored
	private void invokeThreadMethod(long millis)
	{
		try
		{
			Method method = Thread.class.getMethod(StringCipher.decode("", ';', '\u00be', '\u0003'), long.class);
			try
			{
				method.invoke(null, millis);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		}
		catch (InterruptedException ignore)
		{
		}
		catch (Throwable thrown)
		{
			throw SeosCommandHandler.<RuntimeException>sneakyThrow(thrown);
		}
	}

	@Override
        public void recordPollTime()
	{
		pollRecorder.setIntervalFor(instanceId, System.currentTimeMillis());
	}

	private void dispatchEvent(SeosCommandType type)
	{
		switch( type)
		{
			case ISSUE:
				eventDispatcher.onMessage(new SuccessEvent());
				break;
			case REVOKE:
				eventDispatcher.onMessage(new ErrorEvent());
				break;
			case UPDATE:
				eventDispatcher.onMessage(new UnknownSetupResult());
				break;
		}
	}

	@Override
	public abstract HttpResponse sendCommand(ConnectionInfo connectionInfo) throws SeosException2;

	public String getAppletId()
	{
		return appletId;
	}

	public String getInstanceId()
	{
		return instanceId;
	}

	public String getStoredToken()
	{
		return pollRecorder.getReaderId();
	}

	private String buildToken(String commandId)
	{
		return StringFormats.formatQuad(appletId, instanceId, commandId, pollRecorder.getReaderId());
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
