package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiTest;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 6, job 2: a reader's advertisement becomes a Reader seen by ReaderVisibilityCallback. The scan controller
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
