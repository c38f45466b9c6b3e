package app.crypto;

public interface MobileKeysReader {

    ConnectionCallback getCommand();

}
