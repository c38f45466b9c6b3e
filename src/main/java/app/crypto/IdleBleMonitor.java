package app.crypto;

public class IdleBleMonitor extends BleMonitorBase {

  public IdleBleMonitor(ReaderListener rl, CardConnection card, ProcessorSource bleser, TaskExecutor lop, OpeningListener opl, ApduProcessor apdu, EventBus bus, ErrorMapper err) {
    super(rl, card, bleser, lop, opl, apdu, bus, err);
  }

  @Override
  public void handleEvent(ConnectionEvent2 e) {}

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public void onReset() {
    getController().reset();
  }

  @Override
  public void onDataReceived(byte[] req, byte[] res) {}

  @Override
  public void onDisconnect() {}
}
