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
    public void handleStatus(ConnectionEvent2 event) {

        if (event.isFinal()) {
            getConnection().onFinished();
        }

    }
    
    @Override
    public void onStarted() {

        LOG.info(StringTable.decodeSimple(
            "", '>',  '\u0001'));
      
    }
     
    @Override
    public void handleEotPayload(byte[] key, byte[] payload) {

        StatusFrame frame = StatusFrame.fromCode(getSession().getCode());
      
        frame.setEotPayload(getChunker().getEotPayload());

        if (frame.getStatus() == 1) {
          
            getCallbacks().onStart();
          
        } else {

            getCallbacks().onError(getSession().getCode());
          
        }
        
        getEventBus().post(frame, getTimestamp());
       
    }
      
    @Override
    public void sendFinish() {
    
        getEventBus().post(new StatusFrame((byte) 4), getTimestamp());
      
    }
    
    @Override
    public boolean isAckRequired() {
      
        return true;
    }

}
