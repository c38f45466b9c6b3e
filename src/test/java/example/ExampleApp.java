package example;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example host: the app's part. It starts the SDK as an app would and prints what each call returns, or the
 * SDK's own error for it. Run it with {@code mvn -B -q test -Dtest=ExampleApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // A debuggable app, as the SDK's debug build requires.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MobileKeysApi api = MobileKeysApi.getInstance();
        print("checkEligibility", () -> MobileKeysApi.checkEligibility(app));
        if (!api.isInitialized()) {
            ApiConfiguration configuration = new ApiConfiguration.Builder()
                    .setApplicationId("example")
                    .setApplicationDescription("Example host")
                    .build();
            ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(
                    new OpeningTrigger[]{new TapOpeningTrigger(app)}, 1).build();
            api.initialize(app, configuration, scanConfiguration);
        }
        System.out.println("initialize: initialized=" + api.isInitialized());
        ReaderConnectionController[] controller = new ReaderConnectionController[1];
        print("getReaderConnectionController", () -> controller[0] = api.getReaderConnectionController());
        MobileKeys[] keys = new MobileKeys[1];
        print("getMobileKeys", () -> keys[0] = api.getMobileKeys());
        if (keys[0] != null) {
            print("listMobileKeys", keys[0]::listMobileKeys);
            print("isEndpointSetupComplete", keys[0]::isEndpointSetupComplete);
            keys[0].endpointSetup(callback("endpointSetup"), "ABCD-EFGH-IJKL-MNOP");
            keys[0].applicationStartup(callback("applicationStartup"));
            ShadowLooper.idleMainLooper();
        }
    }

    interface Call {
        Object run() throws Exception;
    }

    private static void print(String name, Call call) {
        try {
            System.out.println(name + ": " + call.run());
        } catch (Throwable e) {
            System.out.println(name + ": " + e + (e.getCause() != null ? ", caused by " + e.getCause() : ""));
        }
    }

    private static MobileKeysCallback callback(String name) {
        return new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                System.out.println(name + ": completed");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                System.out.println(name + ": failed, " + e.getErrorCode() + " " + e);
            }
        };
    }
}
