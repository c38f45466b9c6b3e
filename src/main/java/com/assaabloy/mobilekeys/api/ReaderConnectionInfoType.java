package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.Arrays;

/**
 * Extra information a reader gives about a connection, carried in the status word it sends.
 */
public enum ReaderConnectionInfoType {
    /**
     * No extra information.
     */
    INFO_NO_INFO(new byte[]{(byte) 0x90, 0x00});

    private final byte[] statusWord;

    ReaderConnectionInfoType(byte[] statusWord) {
        this.statusWord = statusWord;
    }

    /**
     * @return the info type the status word stands for, {@link #INFO_NO_INFO} if none.
     */
    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        byte[] bytes = statusWord.toBytes();
        for (ReaderConnectionInfoType type : values()) {
            if (Arrays.equals(type.statusWord, bytes)) {
                return type;
            }
        }
        return INFO_NO_INFO;
    }
}
