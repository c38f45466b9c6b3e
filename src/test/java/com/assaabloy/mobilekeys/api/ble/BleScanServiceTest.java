package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * An app starts and stops the scan service. The service's start ends where its scan thread is
 * started by a hidden method name (LooperThread.create: NoSuchMethodException), so no scan controller is made and
 * ScanStateCallback never hears scanning start or stop.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanServiceTest {

    private static final String[] BLE_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

    @Test
    public void startAndStopScanningRunsTheServiceUpToItsScanThread() {
        Application app = RuntimeEnvironment.getApplication();
        MobileKeysApiTest.started(app);
        shadowOf(app).grantPermissions(BLE_PERMISSIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ComponentName service = new ComponentName(app, BleScanService.class);

        BleScanService.startScanning(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service, started.getComponent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(service));
        assertScanThreadNotStarted(started);

        BleScanService.stopScanning(app);
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(service));

        // The foreground start hands its notification over, and a stopped service builds its scan thread anew.
        Notification notification = new Notification();
        BleScanService.startForegroundScanning(app, notification);
        started = shadowOf(app).getNextStartedService();
        assertEquals(service, started.getComponent());
        assertTrue(started.hasExtra("ForegroundNotification"));
        assertScanThreadNotStarted(started);
        BleScanService.stopScanning(app);
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
    }

    /**
     * Each check of the service stops it when it fails. Run in a sandbox of its own (its own instrumentation
     * configuration), where the SDK singleton is new, so that the uninitialised SDK can be seen.
     */
    @Test
    @Config(instrumentedPackages = "com.assaabloy.mobilekeys.api.hce")
    public void startIsRefusedWhenACheckFails() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BLE_PERMISSIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertFalse(MobileKeysApi.getInstance().isInitialized());
        assertTrue(startedServiceStopsItself());

        MobileKeysApiTest.started(app);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_ADMIN);
        assertTrue(startedServiceStopsItself());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertTrue(startedServiceStopsItself());
    }

    /** The checks pass, and the start ends where LooperThread.create looks up Thread's start by a hidden name. */
    private static void assertScanThreadNotStarted(Intent intent) {
        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class, intent).create();
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> service.startCommand(0, 1));
        assertEquals(NoSuchMethodException.class, thrown.getCause().getClass());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    private static boolean startedServiceStopsItself() {
        Application app = RuntimeEnvironment.getApplication();
        BleScanService.startScanning(app);
        BleScanService service = Robolectric.buildService(BleScanService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        return shadowOf(service).isStoppedBySelf();
    }

}
