package app.crypto;

/**
 * Status words and byte constants.
 */
public interface CipherConstants {

    short STATUS_1 = (short) 0x9000;

    short STATUS_2 = (short) 0x6100;

    short STATUS_3 = (short) 0x6700;
    
    short STATUS_4 = (short) 0x6982;

    short STATUS_5 = (short) 0x6983;

    short STATUS_6 = (short) 0x6984;
    
    short STATUS_7 = (short) 0x6985;

    short STATUS_8 = (short) 0x6986;

    short STATUS_9 = (short) 0x6999;

    short STATUS_10 = (short) 0x6a80;

    short STATUS_11 = (short) 0x6a81;

    short STATUS_12 = (short) 0x6a82;
    
    short STATUS_13 = (short) 0x6a83;
    
    short STATUS_14 = (short) 0x6a86;

    short STATUS_15 = (short) 0x6b00;
    
    short STATUS_16 = (short) 0x6c00;
    
    short STATUS_17 = (short) 0x6d00;
    
    short STATUS_18 = (short) 0x6e00;
    
    short STATUS_19 = (short) 0x6f00;
    
    short STATUS_20 = (short) 0x6a84;
    
    short STATUS_21 = (short) 0x6881;
    
    short STATUS_22 = (short) 0x6882;
    
    short STATUS_23 = 0x6200;

    byte FLAG_0 = 0;
    
    byte FLAG_1 = 1; 

    byte FLAG_2 = 2; 

    byte FLAG_3 = 3; 

    byte FLAG_4 = 4;

    byte FLAG_5 = 5;

    byte FLAG_6 = 0;

    byte FLAG_7 = (byte) 0xa4;

    byte FLAG_8 = (byte) 0x82;
}
