package app.crypto;

/**
 * An AKE key handed to the Seos applet for the authenticated key exchange.
 */
public interface AkeKey {

    enum Protection {
        UNPROTECTED
    }

    enum KeyType {
        DEFAULT
    }

    KeyType keyType();

    Protection protection();

    byte[] keyData();
}
