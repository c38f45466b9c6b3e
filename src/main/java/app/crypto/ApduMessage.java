package app.crypto;

public interface ApduMessage extends ChannelState {
}
