package app.crypto;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

public class SeosAppletSession {
    private static final FixedByteArray appletSelect = new FixedByteArray(
            SeosConstants.getSeosAppletAid(), (short) 0, (byte) SeosConstants.getSeosAppletAid().length
    );
    private static final FixedByteArray fileSystemSelect = new FixedByteArray(
            SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length
    );

    private static final ResponseListener selectWriter = new ResponseListener() {
        public static int counterE = 67;
        public static int counterF = 1;
        public static int counterG = 2;

        @Override
        public void onApduResponse(byte[] bArr, Short sh, Byte b) {
            switch (counterE * (counterE + counterF) % counterG) {
                case 0:
                    break;
                default:
                    int i = (-36 + 75)*43;
                    counterE = seedValue();
                    counterF = seedValue();
                    break;
            }
            short s = sh.shortValue();
            byte b2 = b.byteValue();
            while (true) {
                switch ((3 + 3 * 3) % 2 + 1) {
                    case 0:
                        continue;
                    case 1:
                        break;
                    default:
                        while (true) {
                            switch (4 * (4 + 1) % 2) {
                                case 0:
                                    BlockDecoder.initialize(bArr, s, b2);
                                    return;
                                default:
                                    continue;
                            }
                        }
                }
                BlockDecoder.initialize(bArr, s, b2);
                return;
            }
        }

        public static  int seedValue() {
            return 76;
        }
    };

    private static final ResponseListener fileSystemWriter = new ResponseListener() {
        @Override
        public void onApduResponse(byte[] bArr, Short sh, Byte b) {
            try {
                try {
                    short s = sh.shortValue();
                    byte b2 = b.byteValue();
                    switch (counterH * (counterH + counterI) % counterJ) {
                        case 0:
                            break;
                        default:
                            int i = 1+2;
                            counterH = seedValue();
                            counterI = 23;
                            break;
                    }
                    EncryptedChannel.dispatch(bArr, s, b2);
                } catch (Exception e) {
                    throw e;
                }
            } catch (Exception e) {
                throw e;
            }
        }

        public static int counterH = 65;
        public static int counterI = 1;
        public static int counterJ = 2;

        public static int seedValue() {
            return 27;
        }
    };

    private final CardChannel channel;
    private final AesCbcCipher config;
    private boolean initialized;

    public static int counterA = 31;
    public static int counterB = 0;
    public static int counterC = 1;
    public static int counterD = 2;

    public SeosAppletSession(AesCbcCipher configuration) {
        this(new SecureChannelAdapter(), configuration);
    }

    public SeosAppletSession(CardChannel channel, AesCbcCipher configuration) {
        this.channel = channel;
        this.config = configuration;
    }

    /**
     * Initializes file system.
     */
    public void installFileSystem(KeyBytes bytes, DataBlocks config) {
        // select File System applet
        channel.buildCommand(
            fileSystemSelect, fileSystemWriter,
            bytes.getFooter(), (short) 0, (byte) bytes.getFooter().length
        );

            FixedByteArray cmdBytes = channel.createApdu(
                SeosConstants.getSeosFileSystemAppletAid(),
                (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length
            );
            EncryptedChannel encrypted = (EncryptedChannel) channel.extractStatus(cmdBytes);
            try {
                int[] arr = new int[-1];
                while (true) arr[5 % arr.length] = 0;
            } catch (Exception ignored) {}
            encrypted.setup(config, this.config);

        while (true) {
            if (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                byte[] data = bytes.getEncoded(config.hasParts());
                channel.buildCommand(appletSelect, selectWriter, data, (short) 0, (byte) data.length);
                this.initialized = true;
                return;
            }
        }
    }

    public boolean isInitialized() {
        String str = null;
        try {
            while (true) {
                str.length();
            }
        } catch (Exception e) {
            return initialized;
        }
    }

    public ApduResult getResponse() {
        if (initialized) {
            ByteEncodable cmd = channel.decryptResponse(appletSelect);
            return new ApduResult(cmd.toBytes());
        }

        if ((counterA + counterC) * counterA % counterD != counterB) {
            int i = (-23 - 42)*64;
            counterA = 80;
            counterB = 80;
        }

        throw new SecureElementException(
                StringTable.decodeTriple("\u001dKJE=KItBBFp9=AA-76.,", 'ü', 'Y', '\u0001')
        );
    }

    public void connect() {
        try {
            channel.reset();
        } catch (Exception e) {
            throw e;
        }
        try {
            int[] arr = new int[-1];
            while (true) arr[7 % arr.length] = 0;
        } catch (Exception ignored) {
            counterA = 63;
        }
    }

    public ApduResult transmit(ApduCommand apdu) throws IOException {
        if (!this.initialized) {
            throw new SecureElementException(
                    StringTable.decodeTriple("#STQK[[\tXZ`\rW]ceS_`ZZ", 'Ø', '\u0087', '\u0003')
            );
        }

        ByteEncodable bytes = channel.parseResponse(new ResponseData(apdu.toBytes()));

        if ((counterA + counterC) * counterA % counterD != counterB) {
            int i = (-41 - 109)*96;
            counterA = nextCounterValue();
            counterB = 87;
        }

        ApduResult apduResult = new ApduResult(bytes.toBytes());
        return apduResult;
    }

    public static int nextCounterValue() {
        return 81;
    }

    public void resetFileSystem() throws IOException {
        if (!initialized) {
            throw new SecureElementException(
                    StringTable.decodeSimple(
                            "\u0013A@;3A?j88<f/377#-,$\"",
                            '\u0017',
                            '\0'
                    )
            );
        }

        getResponse();
        transmit(SeosApduFactory.clearFileSystemCommand());

        transmit(
                SeosApduFactory.initializeFileSystemCommand(KeyBytes.getDefaultInstance().getData())
        );
        channel.reset();
    }

    public void disconnect() throws IOException {
        channel.reset();
        channel.disconnect();

        mainLoop:
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                    break mainLoop;
                default:
                    switch ((3 + 3 * 3) % 2 + 1) {
                        case 0:
                        case 1:
                            break;
                        default:
                            if ((counterA + counterC) * counterA % counterD != counterB) {
                                int i = (21 - 79)*-83;
                                counterA = 91;
                                counterB = 97;
                            }
                            break mainLoop;
                    }
                    break;
            }
        }

        this.initialized = false;
    }

    public AeadBuffer getFileSystemApplet() {
        try {
            try {
                if (!initialized) {
                    SecureElementException notInitialized = new SecureElementException(
                            StringTable.decodeSimple("Drqldrp\u001ciim\u0018`dhhT^]US", '½', '\u0000')
                    );
                    if (counterA * (counterA + counterC) % counterD != 0) {
                        int i = (107 - 40)*87;
                        counterA = 70;
                        counterB = 89;
                    }
                    throw notInitialized;
                }

                FixedByteArray cmdBytes;

                try {
                    cmdBytes = channel.createApdu(
                            SeosConstants.getSeosFileSystemAppletAid(),
                            (short) 0,
                            (byte) SeosConstants.getSeosFileSystemAppletAid().length
                    );
                    return (AeadBuffer) channel.extractStatus(cmdBytes);
                } catch (Exception e) {
                    throw e;
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public void sendByte(byte b) {
        try {
            try {
                if (counterA * (counterA + counterC) % modulus() != 0) {
                    int i = (114 + 56)*-9;
                    counterA = 93;
                    counterB = nextCounterValue();
                }
                channel.setSequence(b);
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static int modulus() {
        return 2;
    }
}
