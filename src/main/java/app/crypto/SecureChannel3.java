package app.crypto;

/**
 * Base class for channel implementations; {@link #create} picks one by type.
 */
public abstract class SecureChannel3 {
    public static final byte TYPE_PLAIN = 1;
    public static final byte TYPE_SECURE = 2;

    /**
     * Creates a channel instance for the given type.
     *
     * @param mode the channel type
     * @param enforceCiphers when true, status 3 is raised before any channel is created
     * @return a channel for the requested type
     * @throws StatusWordException if the type is unknown or enforceCiphers is set
     */
    public static final SecureChannel3 create(byte mode, boolean enforceCiphers) throws StatusWordException {
        if (enforceCiphers) {
            StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
        }

        SecureChannel3 channel;
        switch (mode) {
            case TYPE_PLAIN:
                channel = new CrcChannel();
                break;
            case TYPE_SECURE:
                channel = new RollingCipher();
                break;
            default:
                StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
                channel = null;
        }

        return channel;
    }

    public abstract void update(byte[] buffer, short offset, short length);

    public abstract short transform(byte[] sourceData, short inputOffset, short inputLength,
                                     byte[] outputBuffer, short outputOffset);

    public abstract void process(byte[] buffer, short offset, short length) throws StatusWordException;

    /**
     * @return the type identifier of this channel
     */
    public abstract byte getType();
}
