package app.crypto;

public class ResponseHolder implements CryptoListener {

    private DataBlocks response = DataBlocks.empty();
    public static int counterP = 22;
    public static int counterQ = 1;
    public static int divisor = 2;
    public static int counterR = 0;

    @Override
    public DataBlocks getSession() {
        DataBlocks tmp;
        tmp = response;
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                default:
                    while (true) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                            default:
                                int i = counterP;
                                switch (i * (i + counterQ) % divisor) {
                                    case 1:
                                    default:
                                        counterP = nextCounter();
                                        counterQ = 86;
                                        break;
                                    case 0:
                                        break;
                                }
                                return tmp;
                            case 1:
                                break;
                        }
                    }
                case 1:
                    break;
            }
        }
    }

    public static int nextCounter() {
        return 11;
    }

    @Override
    public boolean verify(byte[][] bArr) {
        DataBlocks response = new DataBlocks(bArr, new byte[0]);
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                default:
                    if ((counterP + counterQ) * counterP % divisor != counterR) {
                        int i = (-34 + 73)*-78;
                        counterP = nextCounter();
                        counterR = nextCounter();
                    }
                    this.response = response;
                    return true;
                case 1:
                    break;
            }
        }
    }

    @Override
    public void reset() {
        int x = 5;
        int divisor = 0;
        String str = null;
        try {
            while (true) {
                int len = str.length();
            }
        } catch (Exception e) {}

        counterP = nextCounter();
        try {
            x = x / divisor;
            try {
                while (true) {
                    int len1 = str.length();
                }
            } catch (Exception e) {}
        } catch (Exception e) {}

        counterP = nextCounter();

        DataBlocks dataBlocks;
        try {
            dataBlocks = DataBlocks.empty();
        } catch (Exception e) {
            throw e;
        }

        try {
            response = dataBlocks;
        } catch (Exception e) {
            throw e;
        }
    }
}
