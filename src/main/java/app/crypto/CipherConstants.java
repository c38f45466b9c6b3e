/*
 * Holds ISO 7816 status words as shorts, plus a set of byte codes. As interface fields they are
 * implicitly public static final. Status words above 0x7FFF need the (short) cast and become
 * negative, e.g. 0x9000 is -28672.
 */
package app.crypto;

/**
 * Status words and byte constants.
 */
public interface CipherConstants {

    short SW_NO_ERROR = (short) 0x9000;

    short SW_BYTES_REMAINING_00 = (short) 0x6100;

    short SW_WRONG_LENGTH = (short) 0x6700;
    
    short SW_SECURITY_STATUS_NOT_SATISFIED = (short) 0x6982;

    short SW_FILE_INVALID = (short) 0x6983;

    short SW_DATA_INVALID = (short) 0x6984;
    
    short SW_CONDITIONS_NOT_SATISFIED = (short) 0x6985;

    short SW_COMMAND_NOT_ALLOWED = (short) 0x6986;

    short SW_APPLET_SELECT_FAILED = (short) 0x6999;

    short SW_WRONG_DATA = (short) 0x6a80;

    short SW_FUNC_NOT_SUPPORTED = (short) 0x6a81;

    short SW_FILE_NOT_FOUND = (short) 0x6a82;
    
    short SW_RECORD_NOT_FOUND = (short) 0x6a83;
    
    short SW_INCORRECT_P1P2 = (short) 0x6a86;

    short SW_WRONG_P1P2 = (short) 0x6b00;
    
    /**
     * ISO 7816-4 carries a byte count in the low byte of 61xx and 6Cxx responses; this constant
     * and SW_BYTES_REMAINING_00 leave it at zero.
     */
    short SW_CORRECT_LENGTH_00 = (short) 0x6c00;
    
    short SW_INS_NOT_SUPPORTED = (short) 0x6d00;
    
    short SW_CLA_NOT_SUPPORTED = (short) 0x6e00;
    
    short SW_UNKNOWN = (short) 0x6f00;
    
    short SW_FILE_FULL = (short) 0x6a84;
    
    short SW_LOGICAL_CHANNEL_NOT_SUPPORTED = (short) 0x6881;
    
    short SW_SECURE_MESSAGING_NOT_SUPPORTED = (short) 0x6882;
    
    short SW_WARNING_STATE_UNCHANGED = 0x6200;

    byte FLAG_0 = 0;
    
    byte FLAG_1 = 1; 

    byte FLAG_2 = 2; 

    byte FLAG_3 = 3; 

    byte FLAG_4 = 4;

    byte FLAG_5 = 5;

    /**
     * FLAG_6 has the same value 0 as FLAG_0, so the two cannot both label cases in one switch.
     */
    byte FLAG_6 = 0;

    byte FLAG_7 = (byte) 0xa4;

    byte FLAG_8 = (byte) 0x82;
}
