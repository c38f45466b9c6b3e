/*
 * Defines the listener a transfer notifies of its progress: starting, failure codes, incoming and
 * outgoing bytes, and timed messages.
 */
package app.crypto;

public  interface   TransferCallbacks {

    public abstract  void  onStart();

    public abstract  void  onError(int code);

    public abstract  void  onChunk(byte[] data);

    public abstract  void  onPayload(byte[] data);

    public abstract  void  onOutgoing(byte[] data);

    public abstract  void  onMessage(TimeoutReason message, long timestamp );
    
}
