package com.assaabloy.mobilekeys.api.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to are Ble related support, for example checks that API level supports Ble, and that the
 * bluetooth hardware can support Ble.
 */
public final class BleSupportHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(BleSupportHelper.class);

    /**
     * Hide utility class constructor.
     */
    private BleSupportHelper() {

    }

    /**
     * Determine if OS supports BLE.
     *
     * @return True if BLE is supported.
     */
    public static boolean osSupportsBle() {
        LOGGER.trace("Build.VERSION.SDK_INT = {}", Build.VERSION.SDK_INT);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Determine if hardware supports BLE.
     *
     * @param context Android context.
     * @return True if the current hardware support BLE.
     */
    public static boolean hardwareSupportsBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Determine if both OS and hardware supports BLE.
     *
     * @param context Android context.
     * @return True if OS and hardware both support BLE.
     */
    public static boolean supportsBle(Context context) {
        final boolean osSupport = osSupportsBle();
        final boolean hardwareSupport = hardwareSupportsBle(context);

        LOGGER.trace("OS support, {}, hardware support: {}", osSupport, hardwareSupport);
        return osSupport && hardwareSupport;
    }

    /**
     * Determine if bluetooth is enabled.
     *
     * @param context Android context.
     * @return True if bluetooth is enabled
     */
    public static boolean isBleEnabled(Context context) {
        boolean bluetoothEnabled = false;

        try {
            if (hasPermission(context, android.Manifest.permission.BLUETOOTH)) {
                BluetoothAdapter adapter = ((BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                bluetoothEnabled = adapter != null && adapter.isEnabled();
            }
        } catch (SecurityException e) {
            LOGGER.warn("SecurityException working accessing bluetooth");
        }
        return bluetoothEnabled;
    }

    /**
     * Check if the gyroscope sensor is available
     *
     * @param context Context for package manager.
     * @return True if the gyro sensor is supported.
     */
    public static boolean supportsGyro(Context context) {
        final PackageManager packageManager = context.getPackageManager();

        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    /**
     * Check if there are permissions for BLE.
     *
     * @param context Android context.
     * @return True if there are permissions.
     */
    public static boolean hasBlePermission(Context context) {
        return (hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            || hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION))
            & hasPermission(context, android.Manifest.permission.BLUETOOTH)
            & hasPermission(context, android.Manifest.permission.BLUETOOTH_ADMIN);
    }

    public static int getBleAdapterState(Context context) {
        BluetoothManager manager
            = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        return adapter == null ? -1 : adapter.getState();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static final boolean hasPermission(final Context context, final String permission) {
        final boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            result = context.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }
}
