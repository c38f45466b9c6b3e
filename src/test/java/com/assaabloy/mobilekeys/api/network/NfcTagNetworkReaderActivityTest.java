package com.assaabloy.mobilekeys.api.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;

import app.crypto.ScreenState;
import app.crypto.SocketResource;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiTest;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * An NDEF tag's URI names a network reader; the activity is to check the scheme and port and hand
 * the URI to the NetworkClient, which runs the APDU loop over TCP. Before any of that it asks whether the screen is
 * on (ScreenState), through a system service of a hidden name (README): it gets null, so the activity ends in a
 * NullPointerException in ScreenState.isScreenActive (the activity still finishes). The reader on loopback is never
 * called, no network event is posted, and the refusal of a URI without a port, which comes after, is not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTagNetworkReaderActivityTest {

    @Test
    public void ndefIntentStopsWhereScreenStateAsksHiddenService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity takes a tag only once the app has enabled network readers.
        Intent uri = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("seosnetworkreader://127.0.0.1:1"));
        assertTrue(app.getPackageManager().queryIntentActivities(uri, 0).isEmpty());
        MobileKeysApiTest.started(app);
        MobileKeysApi.getInstance().getReaderConnectionController().enableNetworkReaders();
        assertEquals(1, app.getPackageManager().queryIntentActivities(uri, 0).size());
        List<String> heard = new ArrayList<>();
        NetworkConnectionCallback callback = new NetworkConnectionCallback(app);
        callback.registerReceiver(new NetworkConnectionListener() {
            public void onNetworkSessionOpened(String identifier) {
                heard.add("opened");
            }

            public void onNetworkSessionClosed(String identifier) {
                heard.add("closed");
            }

            public void onNetworkSessionInfo(String identifier, ReaderConnectionInfoType info) {
                heard.add("info");
            }
        });

        try (ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED,
                    Uri.parse("seosnetworkreader://127.0.0.1:" + reader.getLocalPort()));
            ActivityController<NfcTagNetworkReaderActivity> activity =
                    Robolectric.buildActivity(NfcTagNetworkReaderActivity.class, tag);
            NullPointerException stop = assertThrows(NullPointerException.class, activity::create);
            assertEquals(ScreenState.class.getName(), stop.getStackTrace()[0].getClassName());
            assertEquals("isScreenActive", stop.getStackTrace()[0].getMethodName());
            assertTrue(activity.get().isFinishing());

            reader.setSoTimeout(200);
            assertThrows(SocketTimeoutException.class, reader::accept);
        }
        assertEquals(new ArrayList<String>(), heard);
        callback.unregisterReceiver();
    }

    // The reader's socket is opened at the URI's host and port; a path after them, even a lone slash, is left out.
    @Test
    public void resourceConnectsToHostOfUriWithPath() throws Exception {
        try (ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new SocketResource(new NetworkParameters() {}, Uri.parse("seosnetworkreader://"
                    + reader.getInetAddress().getHostAddress() + ":" + reader.getLocalPort() + "/"), 16).open();
            reader.setSoTimeout(2000);
            reader.accept().close();
        }
    }
}
