package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.crypto.PersistentService;
import app.crypto.PersistentServiceHelper;

import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that will run the {@link BleScanner} that scan for readers.
 */
public final class BleScanService extends PersistentService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BleScanService.class);

    private final PersistentServiceHelper<BleScanService> persistentServiceHelper
        = new PersistentServiceHelper<BleScanService>();

    private static class ServiceStartUtil {
        static void startBackground(final Context context) {
            AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);

            final Intent intent = new Intent(context, BleScanService.class);
            intent.putExtra("ExplicitIntent", true);
            context.startService(intent);
        }

        static void startForeground(final Context context, final Notification notification) {
            AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);

            final Intent intent = new Intent(context, BleScanService.class);
            intent.putExtra("ForegroundNotification", notification);
            intent.putExtra("ExplicitIntent", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Start the service scanning for Readers.
     *
     * @param context Used to start the service.
     */
    public static void startScanning(final Context context) {
        ServiceStartUtil.startBackground(context);
    }

    /**
     * Stop the service scanning for Readers.
     *
     * @param context Used to stop the service.
     */
    public static void stopScanning(final Context context) {
        PersistentService.Companion.stopScanning(context);
    }

    /**
     * Start the service scanning for Readers with a displayed
     * notification
     * informing the user.
     *
     * @param context      Used to start the service.
     * @param notification Notification that is shown while scanning with the service.
     */
    public static void startForegroundScanning(final Context context,
                                               final Notification notification) {
        ServiceStartUtil.startForeground(context, notification);
    }

    @Override
    public void onDestroy() {
        LOGGER.info("Service destroyed");
        this.persistentServiceHelper.destroy(BleScanService.this);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LOGGER.debug("onTaskRemoved(Intent)");
        this.persistentServiceHelper.onTaskRemoved(this);
        super.onTaskRemoved(rootIntent);
    }
}
