package app.crypto;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeysApiTest;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;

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
}
