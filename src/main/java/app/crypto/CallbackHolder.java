/*
 * Lets implementers store and return the ApduCodec that serves as their listener.
 */
package app.crypto;

public interface CallbackHolder
{
	public void setListener(ApduCodec instructionHandler);
	public ApduCodec getListener();
}
