package app.crypto;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public abstract class BaseTransaction implements OutcomeProvider
{
	private final ConnectionInfo connectionInfo;
	private final MobileKeysCallback callback;

	public BaseTransaction(ConnectionInfo connectionInfo, MobileKeysCallback callback)
	{
		this.connectionInfo = connectionInfo;
		this.callback = callback;
	}

	@Override
        public OutcomeResult createOutcome()
	{
		try
		{
			HttpResponse responseData = sendCommand(connectionInfo);
			while (responseData.isSuccess() && responseData.hasBody())
			{
				CommandParts data = parseCommand(responseData.getBody());
				responseData = connectionInfo.requestWithType(CommandParts.tokenOf(data), CommandParts.responseBodyOf(data), ConnectionInfo.HttpMethod.POST);
			}

			if (responseData.isSuccess())
			{
				recordPollTime();
				return new CallbackOutcome(callback);
			}
			else
			{
				return new CallbackOutcome(callback, new ApiException(InternalErrorCode.fromStatusCode(responseData.getStatusCode()), StringTable.decodeTriple("", '©', 'Ã', (char)1) + responseData.getStatusCode() + StringTable.decodeTriple("", (char)3, (char)0xAB, '\u0001') + responseData.getBody()));
			}
		}
		catch (SeosException2 e)
		{
			return new CallbackOutcome(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
		}
		catch (TransactionException e)
		{
			return new CallbackOutcome(callback, new ApiException(e.getErrorCode(), e));
		}
	}

	public void reportProgress(ProgressType progressType)
	{
		if (callback instanceof MobileKeysProgressCallback)
		{
			((MobileKeysProgressCallback) callback).handleMobileKeysTransactionProgress(new ProgressEvent(progressType));
		}
	}

	public abstract HttpResponse sendCommand(ConnectionInfo connectionInfo) throws SeosException2;
	public abstract CommandParts parseCommand(String commandData) throws TransactionException;
	public abstract void recordPollTime();

	public static class TransactionException extends Exception
	{
		private final InternalErrorCode errorCode;

		public TransactionException(String message, InternalErrorCode errorCode)
		{
			super(message);
			this.errorCode = errorCode;
		}

		public InternalErrorCode getErrorCode()
		{
			return errorCode;
		}
	}

	public static class CommandParts
	{
		private final String responseBody;
		private final String token;

		public CommandParts(String responseBody, String token)
		{
			this.responseBody = responseBody;
			this.token = token;
		}

		public String getResponseBody()
		{
			return responseBody;
		}

		public String getToken()
		{
			return token;
		}

		public static String tokenOf( CommandParts parts) {
			return parts.token;
		}

		public static String responseBodyOf( CommandParts parts) {
			return parts.responseBody;
		}
	}
}
