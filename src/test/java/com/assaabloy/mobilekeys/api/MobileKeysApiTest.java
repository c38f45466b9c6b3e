package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.crypto.ApduSetupProcessor;
import app.crypto.CommandProcessor;
import app.crypto.ConnectionCallback;
import app.crypto.ConnectionInfo;
import app.crypto.DeviceInfo;
import app.crypto.EndpointConfig;
import app.crypto.HceProcessorFactory;
import app.crypto.HttpResponse;
import app.crypto.KeyErrorEvent;
import app.crypto.MapCookieJar;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.tsm.Environment;

import java.lang.reflect.Proxy;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK run from MobileKeysApi as an app calls it. The singleton is never reset and the sandbox is shared,
 * so the SDK is initialised here only when no other test has done it.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileKeysApiTest {

    public static MobileKeysApi started(Application app) {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MobileKeysApi api = MobileKeysApi.getInstance();
        if (!api.isInitialized()) {
            api.initialize(app,
                    new ApiConfiguration.Builder().setApplicationId("test").setApplicationDescription("Test").build(),
                    new ScanConfiguration.Builder(new OpeningTrigger[]{new TapOpeningTrigger(app)}, 1).build());
        }
        return api;
    }

    // The debug-SDK check refuses a non-debuggable app; once initialised, a second initialize throws.
    @Test
    public void initializeOnceBehindDebugCheck() {
        Application app = RuntimeEnvironment.getApplication();
        ApiConfiguration configuration = new ApiConfiguration.Builder()
                .setApplicationId("test").setApplicationDescription("Test").build();
        ScanConfiguration scan = new ScanConfiguration.Builder(new OpeningTrigger[0], 1).build();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertThrows(DebugSdkDetectedError.class, () -> MobileKeysApi.getInstance().initialize(app, configuration, scan));

        MobileKeysApi api = started(app);
        assertTrue(api.isInitialized());
        assertThrows(IllegalStateException.class, () -> api.initialize(app, configuration, scan));
    }

    // A device with neither BLE nor HCE is refused; one with BLE passes.
    @Test
    public void eligibility() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(MobileKeysApi.defaultEligibility(app).isEligible());
        assertThrows(DeviceEligibilityException.class, () -> MobileKeysApi.checkEligibility(app));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertTrue(MobileKeysApi.checkEligibility(app).isBleSupported());
    }

    // Listing keys, setup, startup, update, unregister and the sessions start at getMobileKeys(). Its event
    // manager's EventFilterStore makes an HttpTransport, whose class initializer asks for a charset by a hidden
    // (empty) name: the class can't load, so no MobileKeys is made (README). A later call meets the same class as
    // NoClassDefFoundError.
    @Test
    public void getMobileKeysStopsAtHttpTransport() {
        MobileKeysApi api = started(RuntimeEnvironment.getApplication());
        LinkageError e = assertThrows(LinkageError.class, api::getMobileKeys);
        assertTrue(e instanceof NoClassDefFoundError || e.getCause() instanceof IllegalCharsetNameException);
        assertThrows(NoClassDefFoundError.class, api::getMobileKeys);
    }

    // HttpTransport's cookie jar: a later response's cookie joins the host's stored ones, replacing only its namesake.
    @Test
    public void cookieJarKeepsHostCookiesAcrossResponses() {
        MapCookieJar jar = new MapCookieJar();
        HttpUrl url = HttpUrl.get("https://tsm.example/");
        jar.saveFromResponse(url, List.of(Cookie.parse(url, "session=1"), Cookie.parse(url, "step=1")));
        jar.saveFromResponse(url, List.of(Cookie.parse(url, "step=2")));
        List<String> sent = new ArrayList<>();
        for (Cookie cookie : jar.loadForRequest(url)) {
            sent.add(cookie.name() + "=" + cookie.value());
        }
        assertEquals(List.of("session=1", "step=2"), sent);
    }

    // Startup and setup past that stop: startup's key step reports a key error until the setup request
    // has stored the access token it sends, and none after.
    @Test
    public void startupKeyStepFollowsStoredToken() {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> events = new ArrayList<>();
        ConnectionCallback tracker = (ConnectionCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConnectionCallback.class}, (proxy, method, args) -> events.add(args[0]));
        MobileKeysCallback callback = (MobileKeysCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MobileKeysCallback.class}, (proxy, method, args) -> null);
        ConnectionInfo server = (ConnectionInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConnectionInfo.class}, (proxy, method, args) -> new HttpResponse(404, null));
        DeviceInfo info = new DeviceInfo(app);
        EndpointConfig config = new EndpointConfig(null, info,
                new ApiConfiguration.Builder().setApplicationId("test").setApplicationDescription("Test").build(), null);
        CommandProcessor startup = new HceProcessorFactory(app, tracker)
                .createSessionWithProperties(callback, server, config, info, new ArrayDeque<>(), Collections.emptyList());

        startup.createOutcome();
        assertTrue(events.remove(0) instanceof KeyErrorEvent);
        new ApduSetupProcessor(new ArrayDeque<>(), Environment.NONE, server, "", callback, config, null, info)
                .createOutcome();
        startup.createOutcome();
        assertTrue(events.isEmpty());
    }
}
