package app.crypto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferHandler extends BleMonitorBase {

    private static final Logger LOG = LoggerFactory.getLogger(TransferHandler.class);
  
    public TransferHandler(
        TransferCallbacks callbacks,
        ApduChunker chunker,
        ProcessorSource processor,
        TaskExecutor settings,
        ConnectionPolicy policy,
        Timer timer,
        EventBus eventBus,
        ErrorMapper errorMapper) {
        
        super(callbacks, chunker, processor, settings, policy, timer, eventBus, errorMapper);
      
    }

    @Override
    public void processPacket(GattFrame event) {

        if (event.isFinal()) {
            getTimeouts().cancelApduTimeout();
        }

    }
    
    @Override
    public void onMessageComplete() {

        LOG.info(StringTable.decodeSimple(
            "", '>',  '\u0001'));
      
    }
     
    @Override
    public void sendMessage(byte[] key, byte[] payload) {

        StatusFrame frame = StatusFrame.fromCode(payload);
      
        frame.setEotPayload(getConfig().getEotPayload());

        if (frame.getStatus() == 1) {
          
            getListener().onStart();
          
        } else {

            getListener().onError(frame.getStatus());
          
        }
        
        getFrameQueue().loadFragment(frame, getCodec());
       
    }
      
    @Override
    public void onDisconnect() {
    
        getFrameQueue().loadFragment(new StatusFrame((byte) 4), getCodec());
      
    }
    
    @Override
    public boolean isAuthenticated() {
      
        return true;
    }

}
