package com.assaabloy.mobilekeys.api.hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.cardemulation.HostApduService;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiTest;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An NFC reader selects the Seos AID; Android hands the APDU to HceService, which is to answer it
 * from the software secure element. Before any answer the service asks whether NFC is available: whether the app
 * holds keys, through MobileKeysApi.getMobileKeys(), whose event manager's EventFilterStore makes an HttpTransport.
 * HttpTransport's class initializer looks up a charset by a hidden name (README), so the select ends there in
 * ExceptionInInitializerError (IllegalCharsetNameException); no session opens, no HCE event is posted, and the
 * screen-off refusal, which isNfcAvailable checks after the keys, is not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class HceServiceTest {

    private static final byte[] SELECT_SEOS = {0x00, (byte) 0xA4, 0x04, 0x00, 0x0A, (byte) 0xA0, 0x00, 0x00, 0x04,
            0x40, 0x00, 0x01, 0x01, 0x00, 0x01, 0x00};
    private static final byte[] GET_DATA = {0x00, (byte) 0xCB, 0x3F, (byte) 0xFF, 0x00};

    @Test
    public void selectOfSeosAidStopsWhereMobileKeysNeedHttpTransport() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone answers a reader's select only once the app has enabled HCE.
        PackageManager packageManager = app.getPackageManager();
        Intent apduService = new Intent(HostApduService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        assertTrue(packageManager.queryIntentServices(apduService, 0).isEmpty());
        MobileKeysApiTest.started(app).getReaderConnectionController().enableHce();
        assertEquals(1, packageManager.queryIntentServices(apduService, 0).size());
        List<String> heard = new ArrayList<>();
        HceConnectionCallback callback = new HceConnectionCallback(app);
        callback.registerReceiver(new HceConnectionListener() {
            public void onHceSessionOpened() {
                heard.add("opened");
            }

            public void onHceSessionClosed(int status) {
                heard.add("closed");
            }

            public void onHceSessionInfo(ReaderConnectionInfoType info) {
                heard.add("info");
            }
        });

        HceService service = Robolectric.setupService(HceService.class);
        // HttpTransport's initializer runs once per class loader: the first use gets ExceptionInInitializerError,
        // later ones NoClassDefFoundError carrying it (an earlier test in this sandbox may have been the first).
        LinkageError select = assertThrows(LinkageError.class, () -> service.processCommandApdu(SELECT_SEOS, null));
        StringWriter trace = new StringWriter();
        select.printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString().contains(IllegalCharsetNameException.class.getName()));
        assertTrue(trace.toString().contains("at app.crypto.HttpTransport.<clinit>"));
        // The reader's next command gets no answer either.
        NoClassDefFoundError next = assertThrows(NoClassDefFoundError.class,
                () -> service.processCommandApdu(GET_DATA, null));
        assertEquals("Could not initialize class app.crypto.HttpTransport", next.getMessage());
        assertEquals(new ArrayList<String>(), heard);
        callback.unregisterReceiver();
    }
}
