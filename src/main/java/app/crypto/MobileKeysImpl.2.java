package app.crypto;

public interface MobileKeysImpl {

    ConnectionCallback getCommand();

}
