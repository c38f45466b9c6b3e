/*
 * Validates an algorithm id and a size and builds the matching key or cipher spec. The outer
 * switch picks the spec class by algId. An inner switch then checks that the size is one this id
 * accepts; STATUS_ILLEGAL_VALUE marks a bad size and STATUS_NO_SUCH_ALGORITHM an unknown id. The
 * SIZE constants are the only sizes the checked ids accept.
 */
package app.crypto;

/**
 * Algorithm identifiers and sizes, and a factory for the matching instances.
 */
public class ParameterTable {

    public static final byte ALG_1 = 1;

    public static final byte ALG_2 = 2;

    public static final byte ALG_3 = 3;

    public static final byte ALG_4 = 4;

    public static final byte ALG_5 = 5;

    public static final byte ALG_6 = 6;

    public static final byte ALG_7 = 7;

    public static final byte ALG_8 = 8;

    public static final byte ALG_9 = 9;

    public static final byte ALG_10 = 10;
    
    public static final byte ALG_11 = 11;

    public static final byte ALG_12 = 12;

    public static final byte ALG_13 = 13;

    public static final byte ALG_14 = 14;

    public static final byte ALG_15 = 15;
    
    public static final short SIZE_1 = 64;
    
    public static final short SIZE_2 = 128;

    public static final short SIZE_3 = 192;

    public static final short SIZE_4 = 512;
    
    public static final short SIZE_5 = 736;
    
    public static final short SIZE_6 = 768;

    public static final short SIZE_7 = 896;

    public static final short SIZE_8 = 1024;
    
    public static final short SIZE_9 = 1280;

    public static final short SIZE_10 = 1536;

    public static final short SIZE_11 = 1984;
        
    public static final short SIZE_12 = 2048;
    
    /**
     * SIZE_13 to SIZE_15 repeat 512, 768 and 1024, and SIZE_24 and SIZE_25 repeat 128 and 192. A
     * switch may name each value only once, so the checks below use one constant per value.
     */
    public static final short SIZE_13 = 512;

    public static final short SIZE_14 = 768;

    public static final short SIZE_15 = 1024;
    
    public static final short SIZE_16 = 112;

    public static final short SIZE_17 = 113;
    
    public static final short SIZE_18 = 128;

    public static final short SIZE_19 = 131;

    public static final short SIZE_20 = 160;

    public static final short SIZE_21 = 163;

    public static final short SIZE_22 = 192;

    public static final short SIZE_23 = 193;

    public static final short SIZE_24 = 128;

    public static final short SIZE_25 = 192;

    public static final short SIZE_26 = 256;

    /**
     * Create an instance for the given algorithm and size.
     *
     * @param algId the base algorithm identifier
     * @param keySize the size
     * @param hasBlock unused flag
     * @return the new instance
     * @throws StatusWordException if these parameters are invalid
     */
    public static ChannelState createAlgorithm(byte algId, short keySize, boolean hasBlock) 
    		throws StatusWordException {
        // The variable is declared as BaseCipherSpec but returned as ChannelState, so every spec
        // built here is also a ChannelState.
        BaseCipherSpec cipherSpec;
        switch (algId) {
            case ALG_1:
        	case ALG_2:
            case ALG_3:
                // ALG_1 to ALG_3 accept only 64, 128 or 192. Any other size is handed to
                // throwStatus with STATUS_ILLEGAL_VALUE before BlockCipherSpec is built.
                switch (keySize) {
                    case SIZE_1:
                    case SIZE_2:
                    case SIZE_3:
                        break;
                    default:
                        StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                        break;
                }
                cipherSpec = new BlockCipherSpec(algId, keySize);
                break;
            // ALG_4 and ALG_5 share RsaKeyManager and differ only in the boolean. Here and for
            // ALG_6 to ALG_8 no size is checked; keySize goes to the constructor as given.
            case ALG_4:
                cipherSpec = new RsaKeyManager(false, keySize);
                break;
            case ALG_5:
                cipherSpec = new RsaKeyManager(true, keySize);
                break;
            case ALG_6:
                cipherSpec = new RsaPrivateCrtKeys(keySize);
                break;
            case ALG_7:
            	cipherSpec = new DsaPublicKeyEngine(keySize);
            	break;
            case ALG_8:
            	cipherSpec = new DsaSigner(keySize);
            	break;
            case ALG_9:
                // ALG_9 and ALG_10 accept 113, 131, 163 or 193. For example, (ALG_9, 163) matches
                // SIZE_21 and yields new EcPublicKeyHolder(9, 163).
                switch (keySize) {
                    case SIZE_17:
                    case SIZE_19:
                    case SIZE_21:
                    case SIZE_23:
                        break;
                    default:
                    	StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                        break;
                }
                cipherSpec = new EcPublicKeyHolder(algId, keySize);
                break;
            case ALG_10:
                switch (keySize) {
                    case SIZE_17:
                    case SIZE_19:
                    case SIZE_21:
                    case SIZE_23:
                        break;
                    default:
                        StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                        break;
                }
                // algId is passed on so that EcPrivateKeys can serve both ALG_10 and ALG_12, just
                // as EcPublicKeyHolder serves ALG_9 and ALG_11.
                cipherSpec = new EcPrivateKeys(algId, keySize);
                break;
            case ALG_12:
                // ALG_12 and ALG_11 accept 112, 128, 160, 192 or 256. Listing ALG_12 before ALG_11
                // does not affect matching.
                switch (keySize) {
                    case SIZE_16:
                    case SIZE_18:
                    case SIZE_20:
                    case SIZE_22:
                    case SIZE_26:
                        break;
                    default:
                    	StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                        break;
                }
                cipherSpec = new EcPrivateKeys(algId, keySize);
                break;
            case ALG_11:
                switch (keySize) {
                    case SIZE_16:
                    case SIZE_18:
                    case SIZE_20:
                    case SIZE_22:
                    case SIZE_26:
                        break;
                    default:
                        StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                        break;
                }
                cipherSpec = new EcPublicKeyHolder(algId, keySize);
                break;
            case ALG_13:
            case ALG_14:
            case ALG_15:
                // ALG_13 to ALG_15 accept only 128 or 256. So (ALG_13, 192) is rejected with
                // STATUS_ILLEGAL_VALUE even though 192 passes for ALG_1.
                switch (keySize) {
                    case SIZE_18:
                    case SIZE_26:
                        break;
                    default:
                        StatusWordException.throwStatus(StatusWordException.STATUS_ILLEGAL_VALUE);
                        break;
                }
                cipherSpec = new BlockCipherSpec(algId, keySize);
                break;
            default:
                // An unknown id gets STATUS_NO_SUCH_ALGORITHM rather than STATUS_ILLEGAL_VALUE.
                // cipherSpec is set to null so the variable is assigned on every path.
                cipherSpec = null;
                StatusWordException.throwStatus(StatusWordException.STATUS_NO_SUCH_ALGORITHM);
                break;
        }
        return cipherSpec;
    }
}
