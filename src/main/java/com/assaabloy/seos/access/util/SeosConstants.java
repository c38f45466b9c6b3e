/*
 * Holds fixed identifiers and a parameter block, each decoded once from hex when the class loads,
 * plus two shared SeosTag values. Every byte-array getter returns a new copy, so callers can
 * modify the result without changing the stored constants.
 */
package com.assaabloy.seos.access.util;

import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Arrays;

public final class SeosConstants {

    private static final byte[] SEOS_AID = HexUtils.toBytes("A0000004400001010001");
    private static final byte[] FILE_SYSTEM_AID = HexUtils.toBytes("A0000004400002010001");

    private static final byte[] MOBILE_KEYS_OID_ROOT = HexUtils.toBytes("2A8570811E10");

    /**
     * The spaces only group the fields for reading, because HexUtils.toBytes strips whitespace
     * before decoding.
     */
    private static final byte[] INIT_FILESYSTEM_PARAMS = HexUtils.toBytes("1F40 0A A0000004400002010001 00 0400 0400 00 0400");

    public static final SeosTag INS_CORE_ADMINISTRATION_PERMISSION_TAG = new SeosTag(0x06);

    public static final SeosTag ADD_REMOVE_ADF_PERMISSION_TAG = new SeosTag(0x61);

    private SeosConstants() {
    }

    /**
     * @return a copy of the mobile keys root OID
     */
    public static byte[] getSeosRootOid() {
        return Arrays.copyOf(MOBILE_KEYS_OID_ROOT, MOBILE_KEYS_OID_ROOT.length);
    }

    public static byte[] getSeosAppletAid() {
        return Arrays.copyOf(SEOS_AID, SEOS_AID.length);
    }

    public static byte[] getSeosFileSystemAppletAid() {
        return Arrays.copyOf(FILE_SYSTEM_AID, FILE_SYSTEM_AID.length);
    }

    public static byte[] getDefaultInitFilesystemParams() {
        return Arrays.copyOf(INIT_FILESYSTEM_PARAMS, INIT_FILESYSTEM_PARAMS.length);
    }
}
