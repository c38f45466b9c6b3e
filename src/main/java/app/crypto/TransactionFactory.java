package app.crypto;

public class TransactionFactory {

    private final boolean legacy;

    public TransactionFactory(boolean legacy) {
        this.legacy = legacy;
    }

    public BleSessionCallbacks createTransaction(ConnectionPolicy listener, TransferCallbacks callbacks, TaskExecutor taskScheduler, ProcessorSource processorSource) {
        return legacy
                ? new TransferHandler(callbacks, new ApduChunker(), processorSource, taskScheduler, listener, new Timer(), new EventBus(), new ErrorMapper())
                : new LegacyTransferHandler(callbacks, new ApduChunker(), processorSource, taskScheduler, listener, new Timer(), new EventBus(), new ErrorMapper());
    }
}
