package app.crypto;

/**
 * A {@link CallbackTarget} of the scanners and advertisers: their timers call {@link #deliver} when they fire.
 */
public interface AdvertiserCallback<T> extends CallbackTarget<T> {
}
