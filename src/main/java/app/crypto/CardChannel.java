/*
 * Declares operations that turn FixedByteArray commands and responses into FixedByteArray,
 * ByteEncodable or CardSession values; four of them can throw CardStatusException.
 */
package app.crypto;

public interface CardChannel {
  FixedByteArray encryptCommand(FixedByteArray command, ResponseListener listener) throws CardStatusException;

  /**
   * Takes the same data, short code and flag byte that createApdu accepts.
   */
  FixedByteArray buildCommand(FixedByteArray command, ResponseListener listener, byte[] data, short code, byte flag) throws CardStatusException;

  ByteEncodable decryptResponse(FixedByteArray response) throws CardStatusException;

  ByteEncodable parseResponse(ApduFields response);

  ByteEncodable unwrapResponse(ApduFields response) throws CardStatusException;

  void reset();

  void disconnect();

  FixedByteArray createApdu(byte[] data, short code, byte flag);

  CardSession extractStatus(FixedByteArray response);

  void setSequence(byte sequence);
}
