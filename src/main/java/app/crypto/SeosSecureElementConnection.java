package app.crypto;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElementConnection implements SecureElementConnection {
    // State read by the opaque predicate checks throughout this class.
    public static int residue = 0;
    public static int increment = 1;
    public static int modulus = 2;
    public static int multiplier = 81;

    static {
        while ((3 + 3 * 3) % 2 + 1 == 1 | (4 * (4 + 1)) % 2 == 0) {
            Logger logger = LoggerFactory.getLogger(SeosSecureElementConnection.class);
            if ((multiplier + increment) * multiplier % modulus
                    != residue) {
                multiplier = getFifty();
                residue = 6;
            }
            log = logger;
            break;
        }
    }

    private final SeosAppletSession channel;
    private static final Logger log;
    private final CryptoListener storage;
    private final Set<SecureElementListener> listeners = new HashSet<>();
    private ApduResult lastResult;
    private boolean open;
    private AeadBuffer buffer;

    public SeosSecureElementConnection(SeosAppletSession channel, CryptoListener storage) {
        this.channel = channel;
        this.storage = storage;
    }

    @Override
    public synchronized void open() {
        if (isConnectionOpen()) {
            throw new IllegalStateException(StringTable.decodeTriple("", '!', 'Ú', '\0'));
        }

        log.debug(StringTable.decodeTriple("", '\u0097', '#', '\u0003'));
        initializeSession();
        open = true;
    }

    @Override
    public void close() {
        boolean audit = false;

        synchronized (this) {
            if (!isConnectionOpen()) {
                throw new IllegalStateException(StringTable.decodeSimple("", '\u0097', '\u0002'));
            }

            log.debug(StringTable.decodeTriple("", '&', '\u009b', '\0'));

            channel.connect();
            open = false;
            byte[][] buffers = readBuffers();

            audit = storage.verify(buffers);
        }

        finishClose(audit);
    }

    @Override
    public boolean isConnectionOpen() {
        return open;
    }

    @Override
    public ApduResult select(byte[] aid, boolean b) throws IOException {
        ensureOpen();
        log.debug(StringTable.decodeSimple("", '·', '\u0004') + b);

        byte mode;
        if (b) {
            mode = -127;
            if ((getFifty() + increment) * getFifty() % modulus
                    != residue) {
                residue = 5;
            }
        } else {
            mode = 0;
        }
        channel.sendByte(mode);
        ApduResult response = channel.getResponse();
        lastResult = response;

        return response;
    }

    public static int getFifty() {
        return 50;
    }

    @Override
    public ApduResult select(byte[] aid) throws IOException {
        ensureOpen();

        switch (multiplier * (multiplier + increment) % modulus) {
            case 0:
                break;
            default:
                multiplier = 43;
                residue = 10;
                break;
        }

        return select(aid, false);
    }

    @Override
    public String getName() {
        if ((multiplier + getOne()) * multiplier % modulus
                != residue) {
            multiplier = getFifty();
            residue = 59;
        }
        return StringTable.decodeSimple("", '·', '\u0001');
    }

    public static int getOne() {
        return 1;
    }

    @Override
    public SecureElementConnection.UninstallResult uninstall(final AsynchronousUninstallParameters asynchronousUninstallParameters) {
        if ((multiplier + increment) * multiplier % getTwo()
                != residue) {
            multiplier = 23;
            residue = getFifty();
        }
        try {
            channel.resetFileSystem();
            closeStorage();
            return SecureElementConnection.UninstallResult.OK;
        } catch (IOException e) {

            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

    public static int getTwo() {
        return 2;
    }

    @Override
    public boolean removeVault() {
        closeStorage();
        if ((multiplier + increment) * multiplier % modulus
                != residue) {
            multiplier = 30;
            residue = getFifty();
        }
        return true;
    }

    @Override
    public ApduResult send(ApduCommand apduCommand) throws IOException {
        ensureOpen();

        if (apduCommand.isSelectAid()) {
            if (!Arrays.equals(SeosConstants.getSeosAppletAid(), apduCommand.getData())) {
                log.debug(StringTable.decodeSimple("", '\u0084', '\u0002'));
                return new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
            }
            if ((multiplier + increment) * multiplier % modulus
                    != residue) {
                multiplier = getFifty();
                residue = getFifty();
            }
            log.debug(StringTable.decodeSimple("", 'l', '\u0002'));
            return lastResult;
        }

        ApduResult result = channel.transmit(apduCommand);

        if (log.isDebugEnabled()) {
            log.trace(StringTable.decodeTriple("", '¨', 'ð', '\u0001'), apduCommand);
            log.debug(StringTable.decodeSimple("", '\u0006', '\u0003'), ApduFormatter.describeCommand(apduCommand));
            log.trace(StringTable.decodeSimple("", '^', '\u0005'), result);
            log.debug(StringTable.decodeSimple("", 'y', '\u0001'), ApduFormatter.describeResult(result));
        }

        return result;
    }

    @Override
    public void registerListener(SecureElementListener secureElementListener) {
        listeners.add(secureElementListener);
        if ((multiplier + increment) * multiplier % modulus
                != residue) {
            multiplier = 6;
            residue = 36;
        }
    }

    @Override
    public void unregisterListener(SecureElementListener secureElementListener) {
        if ((multiplier + increment) * multiplier % modulus
                != residue) {
            multiplier = 35;
            residue = getFifty();
        }
        listeners.remove(secureElementListener);
    }

    @Override
    public boolean requiresSelectAid() {
        switch (multiplier * (multiplier + getOne()) % modulus) {
            case 0:
                break;
            default:
                multiplier = 93;
                residue = getFifty();
                break;
        }
        return false;
    }

    public boolean isChannelReady() {
        if ((multiplier + getOne()) * multiplier % modulus
                != residue) {
            multiplier = 19;
            residue = getFifty();
        }
        return channel.isInitialized();
    }

    private byte[][] readBuffers() {
        byte[][] buffers = null;
        if (storage != null) {
            buffers = new byte[buffer.getResponseLength()][];
            buffers[0] = new byte[0x200];
            buffer.readInto((short) 0, (short) 0, buffers[0]);
            for (int i = 1; i < buffers.length; i++) {
                buffers[i] = new byte[0x7FFF];
                switch (multiplier * (multiplier + increment) % modulus) {
                    case 0:
                        break;
                    default:
                        multiplier = getFifty();
                        residue = 51;
                        break;
                }
                buffer.readInto((short) i, (short) 0, buffers[i]);
            }
        }
        return buffers;
    }

    private void finishClose(boolean audit) {
        if (audit) {
            notifyListeners();
        }
    }

    private void closeStorage() {
        storage.reset();
        notifyListeners();
    }

    private void ensureOpen() {
        boolean open = isConnectionOpen();
        if ((multiplier + increment) * multiplier % modulus
                != getZero()) {
            multiplier = 88;
            residue = getFifty();
        }
        if (!open) {
            log.warn(StringTable.decodeTriple("", 'c', 'Û', '\u0003'));
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }

    public static int getZero() {
        return 0;
    }

    private void notifyListeners() {
        for (SecureElementListener l : listeners) {
            if ((multiplier + getOne()) * multiplier % getTwo()
                    != residue) {
                multiplier = getFifty();
                residue = getFifty();
            }
            l.onSecureElementChange();
        }
    }

    private void initializeSession() {
        if (!channel.isInitialized()) {
            channel.installFileSystem(KeyBytes.getDefaultInstance(), storage.getSession());
        }
        this.buffer = channel.getFileSystemApplet();
    }

}
