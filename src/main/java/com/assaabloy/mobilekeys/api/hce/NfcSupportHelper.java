package com.assaabloy.mobilekeys.api.hce;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import app.crypto.PermissionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NfcSupportHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(NfcSupportHelper.class);

    private NfcSupportHelper() {
        // Utility class, no instances
    }

    /**
     * Does the Android device support Host Card Emulation (HCE)?
     *
     * @param context Application's context
     * @return {@code true} if the Android device supports acting as an NFC credential, {@code false} otherwise
     */
    public static boolean supportsNfc(Context context) {
        boolean supports = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);

        LOGGER.debug("CentralDevice support, {}", supports);

        return supports;
    }

    /**
     * Is the NFC radio enabled?
     *
     * @param context Application's context
     * @return {@code true} if the NFC radio is turned on
     */
    public static boolean isNfcEnabled(Context context) {
        boolean isNfcEnabled = false;

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter != null) {
            isNfcEnabled = adapter.isEnabled();
        }

        return isNfcEnabled;
    }

    /**
     * Has the android.permission.NFC permission been granted?
     *
     * @return {@code true} if the permission has been granted, {@code false} otherwise.
     */
    public static boolean hasNfcPermission(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.NFC);
    }
}
