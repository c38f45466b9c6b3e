package app.crypto;

public interface KeyMaterial extends ChannelState {
}
