package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiTest;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SeamlessOpeningTrigger;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A reader's advertisement becomes a Reader seen by ReaderVisibilityCallback. The scan controller
 * the scan service would make (its scan thread can't start, see BleScanServiceTest) is made here on the main
 * looper and started with the SDK's scan configuration: the start ends where the reader registry makes its
 * AdvertisementParser, whose hidden SERVICE_UUID fails the class's initialisation. No scanner is made, so no
 * advertisement reaches the parser, the RSSI filter or ReaderVisibilityCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderVisibilityTest {

    @Test
    public void scanControllerStartEndsAtTheAdvertisementParser() {
        Application app = RuntimeEnvironment.getApplication();
        MobileKeysApiTest.started(app);
        ScanConfiguration configuration =
                MobileKeysApi.getInstance().getReaderConnectionController().getScanConfiguration();
        applyModeOnMainLooper(app, configuration);
        Throwable thrown = assertThrows(Throwable.class, () -> shadowOf(Looper.getMainLooper()).idle());

        assertTrue(hasFrame(thrown, BleScanController.class.getName(), "createConnectionRunner"));
        // The first use of AdvertisementParser fails its initialiser; a later use in the sandbox names that failure.
        Throwable failure = thrown instanceof NoClassDefFoundError ? thrown.getCause() : thrown;
        assertEquals(ExceptionInInitializerError.class, failure.getClass());
        Throwable origin = failure.getCause() == null ? failure : failure.getCause();
        assertTrue(origin.toString(), origin.toString().contains(IllegalArgumentException.class.getName()));
        assertTrue(hasFrame(origin, UUID.class.getName(), "fromString"));
        assertTrue(hasFrame(origin, AdvertisementParser.class.getName(), "<clinit>"));
    }

    /**
     * The scanner the controller would make (Api24Scanner at SDK 35), given the Bluetooth adapter that its hidden
     * service name keeps from it: a failed scan and a scan that times out with no reader in sight reach the listener.
     */
    @Test
    public void scannerHandsOnItsFailureAndTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        LooperThread executor = new LooperThread("scan");
        executor.handler = new Handler(Looper.getMainLooper());
        List<String> heard = new ArrayList<>();
        // Stands for the scan controller, which is both the scanner's events and a scan listener.
        ScanEvents listener = (ScanEvents) Proxy.newProxyInstance(ScanEvents.class.getClassLoader(),
                new Class<?>[]{ScanEvents.class, ScanListener.class}, (proxy, method, args) -> {
                    if (method.getName().matches("onFailure|onScanTimeout")) {
                        heard.add(method.getName());
                    }
                    return null;
                });
        BleMonitor scanner = new Api24Scanner(app, executor, listener,
                new ScanConfiguration.Builder(new OpeningTrigger[]{new SeamlessOpeningTrigger()}, 1).build()) {
            @Override
            public BluetoothAdapter getBluetoothAdapter() {
                return adapter;
            }
        };
        scanner.scheduleImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isScanActive());

        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        assertEquals(List.of("onFailure"), heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(List.of("onFailure", "onScanTimeout"), heard);
    }

    /** The enhanced tap advertiser's base tells its listener of a connection torn down, then of it closed. */
    @Test
    public void advertiserHandsOnDisconnectingThenDisconnected() {
        List<String> heard = new ArrayList<>();
        BleConnectionListener listener = (BleConnectionListener) Proxy.newProxyInstance(
                BleConnectionListener.class.getClassLoader(), new Class<?>[]{BleConnectionListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
        BleScanner4 advertiser = new BleScanner4(null, RuntimeEnvironment.getApplication(), null, listener) {
            @Override public boolean doScan() { return true; }
            @Override public boolean isBluetoothReady() { return true; }
            @Override public boolean isScanEnabled() { return true; }
        };
        advertiser.notifyDisconnecting();
        advertiser.notifyDisconnected();
        assertEquals(List.of("onDisconnecting", "onDisconnected"), heard);
    }

    /** Makes the mode manager the scan service would make, its looper being the main one, and applies the mode. */
    static void applyModeOnMainLooper(Application app, ScanConfiguration configuration) {
        LooperThread executor = new LooperThread("scan");
        executor.handler = new Handler(Looper.getMainLooper());
        // Stands for the SDK's MobileKeys, whose making (getMobileKeys) ends in HttpTransport's hidden charset.
        MobileKeys keys = (MobileKeys) Proxy.newProxyInstance(MobileKeys.class.getClassLoader(),
                new Class<?>[]{MobileKeys.class}, (proxy, method, args) -> null);
        new BleModeManager(app, configuration, executor, keys).applyCurrentMode();
    }

    static boolean hasFrame(Throwable thrown, String className, String methodName) {
        return Arrays.stream(thrown.getStackTrace()).anyMatch(frame ->
                frame.getClassName().equals(className) && frame.getMethodName().equals(methodName));
    }
}
