package app.crypto;

public class LegacyTransferHandler extends BleMonitorBase {

  public LegacyTransferHandler(TransferCallbacks rl, ApduChunker card, ProcessorSource bleser, TaskExecutor lop, ConnectionPolicy opl, Timer apdu, EventBus bus, ErrorMapper err) {
    super(rl, card, bleser, lop, opl, apdu, bus, err);
  }

  @Override
  public void processPacket(GattFrame e) {}

  @Override
  public boolean isAuthenticated() {
    return false;
  }

  @Override
  public void onMessageComplete() {
    getFrameQueue().clear();
  }

  @Override
  public void sendMessage(byte[] req, byte[] res) {}

  @Override
  public void onDisconnect() {}
}
