package app.crypto;

public class OpeningFactory {

    private final boolean legacy;

    public OpeningFactory(boolean legacy) {
        this.legacy = legacy;
    }

    public BleSessionCallbacks createTransaction(OpeningListener listener, TransferCallbacks callbacks, TaskExecutor taskScheduler, ProcessorSource processorSource) {
        return legacy
                ? new TransferHandler(callbacks, new ApduChunker(), processorSource, taskScheduler, listener, new Timer(), new EventBus(), new ErrorMapper())
                : new LegacyTransferHandler(callbacks, new ApduChunker(), processorSource, taskScheduler, listener, new Timer(), new EventBus(), new ErrorMapper());
    }
}
