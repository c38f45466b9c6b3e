package app.crypto;

public class DefaultCipher extends AesCbcCipher {
    @Override
    public byte[] getKey() {
        return new byte[16];
    }

    @Override
    public void clearKey() {
    }
}
