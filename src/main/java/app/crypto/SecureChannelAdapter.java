package app.crypto;

public class SecureChannelAdapter implements SecureChannel2 {
  
  public SecureChannelAdapter() {
    CardBuffers.getMaxSize();
  }

  public SecureChannelAdapter(byte controls) {
    this();
    ApduBuffer.applyControl(controls);
  }
  
  private FixedByteArray prepareCommand(FixedByteArray buf, ResponseListener list) throws CardStatusException {
    if (list == null) {
      CardStatusException.throwReason((short) 1);
    }

    ChannelManager.getChannel().prepareCommand(buf, list);
    return buf;
  }
  
  private FixedByteArray sendCommand(FixedByteArray buf, byte[] data, short len, byte status)
      throws RuntimeException {
    FixedByteArray oldData = ChannelManager.getChannel().getState();
    try {
      ChannelManager.getChannel().setState(buf);
      ResponseListener list = ChannelManager.getChannel().findListener(buf);
      if (list == null) {
        CardStatusException.throwReason((short) 4);
      }
      list.onApduResponse(data, len, status);
    } catch (Exception e) {
      RuntimeException e2;
      if (e instanceof CardStatusException) {
        CardStatusException e1 = (CardStatusException) e;
        e2 = new RuntimeException("CreateApplet failed - message:" + e.getMessage() + ", cause: " + e
            .getCause() + " Javacard reason: " + e1.getCode());

      } else {
        e2 = new RuntimeException("CreateApplet failed - message:" + e.getMessage() + ", cause: " + e
            .getCause());
      }
      throw e2;
    } finally {
      // the previous channel state is restored whether or not the command succeeded
      ChannelManager.getChannel().setState(oldData);
    }
    return buf;
  }
  
  @Override
  public FixedByteArray encryptCommand(FixedByteArray buf, ResponseListener list) throws CardStatusException {
    return buildCommand(buf, list, new byte[0], (short)0, (byte)0);
  }
  
  @Override
  public FixedByteArray buildCommand(FixedByteArray buf, ResponseListener list, byte[] data, short len, byte status)
      throws CardStatusException {
    prepareCommand(buf, list);
    return sendCommand(buf, data, len, status);
  }

  @Override
  public ByteEncodable decryptResponse(FixedByteArray buf) throws CardStatusException {
    return ChannelManager.wrap(buf);
  }
  
  @Override
  public ByteEncodable parseResponse(ApduFields data) {
    return ChannelManager.unwrap(data);
  }

  @Override
  public ByteEncodable unwrapResponse(ApduFields data) throws CardStatusException {
    return ChannelManager.decrypt(data);
  }
  
  @Override
  public void reset() {
    ChannelManager.getChannel().reset();
  }

  @Override
  public void disconnect() {
    reset();
    ChannelManager.getChannel().close();
  }
  
  @Override
  public FixedByteArray createApdu(byte[] data, short len, byte status) {
    return ChannelManager.createApdu(data, len, status);
  }
  
  @Override
  public CardSession extractStatus(FixedByteArray buf) {
    return ChannelManager.getChannel().extractStatus(buf);
  }
  
  @Override
  public void setSequence(byte mode) {
    ChannelManager.setMode(mode);
  }
}
