/*
 * Routes card commands through the CardFacade applet registry. buildCommand first registers a
 * ResponseListener for the given identifier, then selects that identifier for a moment and
 * delivers the response data to the listener. The other methods pass straight through to
 * CardFacade for wrapping, unwrapping, decrypting, APDU creation and mode setting. reset and
 * disconnect clear the registry.
 */
package app.crypto;

public class SecureChannelAdapter implements CardChannel {
  
  public SecureChannelAdapter() {
    CardBuffers.getMaxSize();
  }

  public SecureChannelAdapter(byte controls) {
    this();
    ApduBuffer.applyControl(controls);
  }
  
  private FixedByteArray prepareCommand(FixedByteArray buf, ResponseListener list) throws CardStatusException {
    // A missing listener is refused with reason 1 before anything is registered.
    if (list == null) {
      CardStatusException.throwReason((short) 1);
    }

    CardFacade.getApplets().registerApplet(buf, list);
    return buf;
  }
  
  private FixedByteArray sendCommand(FixedByteArray buf, byte[] data, short len, byte status)
      throws RuntimeException {
    // The current selection is saved so that the finally block can put it back.
    FixedByteArray oldData = CardFacade.getApplets().getSelectedAid();
    try {
      CardFacade.getApplets().setSelectedAid(buf);
      ResponseListener list = CardFacade.getApplets().getAppletContext(buf);
      if (list == null) {
        // Reason 4 means nothing is registered for buf, so no listener can receive the response.
        CardStatusException.throwReason((short) 4);
      }
      list.onApduResponse(data, len, status);
    } catch (Exception e) {
      // Every failure leaves as a RuntimeException, and a CardStatusException also adds its reason
      // code to the message.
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
      CardFacade.getApplets().setSelectedAid(oldData);
    }
    return buf;
  }
  
  @Override
  public FixedByteArray encryptCommand(FixedByteArray buf, ResponseListener list) throws CardStatusException {
    // Same as buildCommand with empty data, zero length and status 0.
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
    return CardFacade.wrap(buf);
  }
  
  @Override
  public ByteEncodable parseResponse(ApduFields data) {
    return CardFacade.unwrap(data);
  }

  @Override
  public ByteEncodable unwrapResponse(ApduFields data) throws CardStatusException {
    return CardFacade.decrypt(data);
  }
  
  @Override
  public void reset() {
    CardFacade.getApplets().reset();
  }

  @Override
  public void disconnect() {
    // The registry is reset first and then cleared of all entries.
    reset();
    CardFacade.getApplets().clear();
  }
  
  @Override
  public FixedByteArray createApdu(byte[] data, short len, byte status) {
    return CardFacade.createApdu(data, len, status);
  }
  
  @Override
  public CardSession extractStatus(FixedByteArray buf) {
    return CardFacade.getApplets().getAppletInstance(buf);
  }
  
  @Override
  public void setSequence(byte mode) {
    CardFacade.setMode(mode);
  }
}
