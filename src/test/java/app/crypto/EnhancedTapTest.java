package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeysApiTest;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Enhanced tap. The scan service's own start ends earlier (BleScanServiceTest), so the mode
 * manager it would make runs here on the main looper with BluetoothMode PERIPHERAL: ReaderConnector connects and
 * GattServerFactory makes its BleAdvertiser, which asks for the Bluetooth system service by a hidden (empty) name,
 * gets null and fails (NullPointerException): no advertising, no GATT server, no reader session.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedTapTest {

    @Test
    public void peripheralModeStopsAtTheAdvertisersBluetoothManager() {
        Application app = RuntimeEnvironment.getApplication();
        MobileKeysApiTest.started(app);
        ScanConfiguration configuration = new ScanConfiguration.Builder(
                new OpeningTrigger[]{new TapOpeningTrigger(app)}, 1)
                .setBluetoothModeIfSupported(BluetoothMode.PERIPHERAL).build();
        ReaderVisibilityTest.applyModeOnMainLooper(app, configuration);
        NullPointerException stop = assertThrows(NullPointerException.class,
                () -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(ReaderVisibilityTest.hasFrame(stop, BleAdvertiser.class.getName(), "<init>"));
        assertTrue(ReaderVisibilityTest.hasFrame(stop, ReaderConnector.class.getName() + "$connect$1", "run"));
    }

    /**
     * The GATT server session the advertiser would serve, given the Bluetooth manager its hidden service name keeps
     * from it: stopped while a reader is connected, it drops that reader's channel and, started again, takes the next.
     */
    @Test
    public void stoppedServerDropsItsReaderAndTakesTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothManager manager = app.getSystemService(BluetoothManager.class);
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return manager;
            }
        };
        LooperThread executor = new LooperThread("gatt");
        executor.handler = new Handler(Looper.getMainLooper());
        List<String> heard = new ArrayList<>();
        BleSessionCallbacks channel = (BleSessionCallbacks) Proxy.newProxyInstance(
                BleSessionCallbacks.class.getClassLoader(), new Class<?>[]{BleSessionCallbacks.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return method.getName().equals("matchesDevice") ? true : null;
                });
        SessionCallbacks delegate = (SessionCallbacks) Proxy.newProxyInstance(SessionCallbacks.class.getClassLoader(),
                new Class<?>[]{SessionCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("createOperation")) {
                        heard.add(((ManagedDevice) args[0]).address());
                        return channel;
                    }
                    return null;
                });
        ReaderInfo2 settings = (ReaderInfo2) Proxy.newProxyInstance(ReaderInfo2.class.getClassLoader(),
                new Class<?>[]{ReaderInfo2.class}, (proxy, method, args) -> Collections.emptyList());
        GattServerSession session = new GattServerSession(executor, context, delegate, settings);
        BluetoothAdapter adapter = manager.getAdapter();

        assertTrue(session.canStart());
        session.onConnect(adapter.getRemoteDevice("00:11:22:33:44:55"));
        assertTrue(session.canStop());
        assertTrue(session.canStart());
        session.onConnect(adapter.getRemoteDevice("00:11:22:33:44:66"));
        assertEquals(List.of("00:11:22:33:44:55", "matchesDevice", "disconnect", "00:11:22:33:44:66", "matchesDevice"),
                heard);
    }
}
