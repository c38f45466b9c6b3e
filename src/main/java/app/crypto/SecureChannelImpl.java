package app.crypto;

/**
 * Keeps per-thread channel state: an array tracker, a call context, a lock
 * state and a mode byte.
 */
public class SecureChannelImpl 
implements CardBackend {
    
    private ThreadLocal<ArrayTracker> trackers;
    private ThreadLocal<AppletManager> contexts;
    private ThreadLocal<Byte> locked;
    private ThreadLocal<Byte> mode;
    
    public SecureChannelImpl(){
        trackers = new ThreadLocal<ArrayTracker>() {
            @Override
            public ArrayTracker initialValue() {
                return new ArrayTracker();
            }
        };
        
        contexts = new ThreadLocal<AppletManager>() {
            @Override
            public AppletManager initialValue() {
                return new AppletManager();
            }
        };
        
        locked = new ThreadLocal<Byte>() {
            @Override
            public Byte initialValue() {
                return (byte) 0;
            }
        };
        
        mode = new ThreadLocal<Byte>() {
            @Override
            public Byte initialValue() {
                return (byte) 0;
            }
        };
    }
    
    @Override
    public AppletManager getAppletManager() {
        return contexts.get();
    }

    @Override
    public ArrayTracker getStatus() {
        return trackers.get();
    }


    @Override
    public void reset() {
        // Only allowed while the state is cleared
        if(locked.get().byteValue() != 0)
            ApduCodeException.throwCode((short) 1);
        
        // Set the state
        locked.set((byte) 1);
    }

    @Override
    public void close() {
        // Only allowed while the state is set
        if(locked.get().byteValue() == 0)
            ApduCodeException.throwCode((short) 2);
           
        // Clear the state
        locked.set((byte) 0);
    }

    @Override
    public void open() {
        // Clear the state without checking it
        locked.set((byte) 0);
    }
    
    @Override
    public byte getMode(){
        return locked.get().byteValue();
    }
    
    @Override
    public void flush() {
        contexts.get().reset();
        contexts.remove();
    }
    
    @Override
    public void setMode( byte level ) {
        mode.set(level);
    }

    @Override
    public byte getLevel(){
        return mode.get().byteValue();
    }
}
