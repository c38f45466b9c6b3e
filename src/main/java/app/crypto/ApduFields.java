/*
 * Read-only view of an APDU command's header bytes, expected length and data.
 */
package app.crypto;

public interface ApduFields {
    byte getCla();
    byte getIns();
    byte getP1();
    byte getP2();
    short getLe();
    int getDataLength();
    byte[] getData();
}
