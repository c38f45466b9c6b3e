package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import app.crypto.AdvertisingUtils;
import app.crypto.ReaderImpl;
import app.crypto.ReaderInfo;
import app.crypto.ReaderTriggerBinding;
import app.crypto.ScanOutcome;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Openings, before the GATT exchange (ReaderGattExchangeTest): the opening triggers of an app's scan
 * configuration decide on a reader in range and OpeningDispatcher picks BLE or the network for it. The scan
 * controller that would feed them readers and run the chosen opening can't start (ReaderVisibilityTest), so the
 * readers are made here as its reader registry would make them, from advertised RSSI limits and a received RSSI.
 * A fresh configuration is used: the SDK singleton's may hold another test's triggers.
 */
@RunWith(RobolectricTestRunner.class)
public class OpeningTriggerMediatorTest {

    @Test
    public void tapAndSeamlessTriggersDecideAndDispatcherPicksBle() {
        Application app = RuntimeEnvironment.getApplication();
        OpeningTriggerMediator root = new ScanConfiguration.Builder(
                new OpeningTrigger[]{new TapOpeningTrigger(app), new SeamlessOpeningTrigger()}, 1).build()
                .getRootOpeningTrigger();
        Reader near = reader("00:00:00:00:00:01", null, -45);
        Reader seamless = reader("00:00:00:00:00:02", null, -65);
        Reader networked = reader("00:00:00:00:00:03", "127.0.0.1", -45);

        // Not scanning: a manual opening is refused and scans decide nothing.
        assertThrows(IllegalStateException.class, () -> root.openReader(near, OpeningType.PROXIMITY));
        assertEquals(ScanOutcome.NOT_HANDLED, root.onScanReceivedInternal(app, near).getConfig());

        root.create(null);
        root.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertDecision(root.onScanReceivedInternal(app, seamless), ScanOutcome.PENDING, seamless,
                OpeningType.SEAMLESS);
        // BLE_ONLY, the default: a reader's network address is never used.
        assertDecision(root.onScanReceivedInternal(app, networked), ScanOutcome.PENDING, networked,
                OpeningType.PROXIMITY);
        assertDecision(root.onScanReceivedInternal(app, near), ScanOutcome.PENDING, near, OpeningType.PROXIMITY);

        // Once the tap opening has ended, the same reader is opened again only after the grace period.
        root.sessionFinished(near.address(), OpeningStatus.SUCCESS, OpeningType.PROXIMITY);
        assertEquals(ScanOutcome.NOT_HANDLED, root.onScanReceivedInternal(app, near).getConfig());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
        assertDecision(root.onScanReceivedInternal(app, near), ScanOutcome.PENDING, near, OpeningType.PROXIMITY);
    }

    @Test
    public void connectionSettingsPickNetworkAndFallbackAlikeOnBothPaths() {
        Application app = RuntimeEnvironment.getApplication();
        SeamlessOpeningTrigger seamless = new SeamlessOpeningTrigger();
        OpeningTriggerMediator root = new ScanConfiguration.Builder(new OpeningTrigger[]{seamless}, 1).build()
                .getRootOpeningTrigger();
        RecordingScanner scanner = new RecordingScanner();
        root.create(scanner);
        root.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Reader networked = reader("00:00:00:00:00:03", "127.0.0.1", -65);
        Reader bleOnly = reader("00:00:00:00:00:04", null, -65);

        // A fallback to BLE is READER for the scan controller and openLocally for a manual opening; a BLE reader
        // or no network up leaves the opening to BLE.
        seamless.setConnectionMode(OpeningTrigger.ConnectionMode.NETWORK_IF_SUPPORTED_ELSE_BLE);
        root.setConnectionMode(OpeningTrigger.ConnectionMode.NETWORK_IF_SUPPORTED_ELSE_BLE);
        assertDecision(root.onScanReceivedInternal(app, networked), ScanOutcome.READER, networked,
                OpeningType.SEAMLESS);
        root.openReader(networked, OpeningType.SEAMLESS);
        seamless.setFailedNetworkShouldFallbackToBle(false);
        root.setFailedNetworkShouldFallbackToBle(false);
        assertDecision(root.onScanReceivedInternal(app, networked), ScanOutcome.NETWORK, networked,
                OpeningType.SEAMLESS);
        root.openReader(networked, OpeningType.SEAMLESS);
        assertDecision(root.onScanReceivedInternal(app, bleOnly), ScanOutcome.BUSY, bleOnly, OpeningType.SEAMLESS);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertDecision(root.onScanReceivedInternal(app, networked), ScanOutcome.BUSY, networked,
                OpeningType.SEAMLESS);

        // A network condition that declines leaves the reader to BLE; NETWORK_ONLY never falls back to it.
        root.setNetworkCondition(reader -> false);
        root.openReader(networked, OpeningType.SEAMLESS);
        root.setConnectionMode(OpeningTrigger.ConnectionMode.NETWORK_ONLY);
        root.setNetworkCondition(null);
        root.setFailedNetworkShouldFallbackToBle(true);
        root.openReader(networked, OpeningType.SEAMLESS);
        root.openReader(bleOnly, OpeningType.SEAMLESS);
        seamless.setConnectionMode(OpeningTrigger.ConnectionMode.NETWORK_ONLY);
        assertEquals(ScanOutcome.NOT_HANDLED, root.onScanReceivedInternal(app, bleOnly).getConfig());
        assertEquals(Arrays.asList("network true", "network false", "ble", "network false"), scanner.calls);
    }

    @Test
    public void closestReaderIsTheStrongest() {
        OpeningTriggerMediator root = new ScanConfiguration.Builder(new OpeningTrigger[0], 1).build()
                .getRootOpeningTrigger();
        RecordingScanner scanner = new RecordingScanner();
        root.create(scanner);
        Reader near = reader("00:00:00:00:00:02", null, -48);
        scanner.readers.addAll(Arrays.asList(reader("00:00:00:00:00:01", null, -75), near));

        assertSame(near, root.getClosestReader());
        assertSame(near, root.getClosestReaderByOpeningType(OpeningType.APPLICATION_SPECIFIC));
    }

    /**
     * A reader's record (profile 302: version 1, length 11) whose flags (0x10) say a network address and port
     * follow its four RSSI levels: the reader is reachable over the network, and enhanced tap (0x40) stays unset.
     */
    @Test
    public void advertisedNetworkAddressIsRead() {
        byte[] record = {0x1B, 0x10 | 0x04, -50, -60, -70, -80, 1, 0, 0, 127, 0x1F, (byte) 0x90};
        AdvertisingUtils advertised = AdvertisingUtils.parse(ByteBuffer.wrap(record), (short) 302, null);

        assertTrue(advertised.hasName());
        assertNotNull(advertised.networkAddress());
        assertFalse(advertised.isEnhancedTapSupported());
        assertEquals(EnumSet.of(OpeningType.SEAMLESS), advertised.getOpeningTypes());
    }

    /** The scan controller's part for the triggers: the readers in sight and the openings asked of it. */
    private static final class RecordingScanner implements BleScanner {
        final List<Reader> readers = new ArrayList<>();
        final List<String> calls = new ArrayList<>();

        @Override
        public List<Reader> listReaders() {
            return readers;
        }

        @Override
        public void open(Reader reader, OpeningType openingType) {
            calls.add("ble");
        }

        @Override
        public void openNetwork(Reader reader, OpeningType openingType, boolean openLocally) {
            calls.add("network " + openLocally);
        }

        @Override
        public ScanConfiguration getScanConfiguration() {
            return null;
        }

        @Override
        public ReaderConnectionListener getReaderConnectionListener() {
            return null;
        }
    }

    private static void assertDecision(ReaderTriggerBinding binding, ScanOutcome outcome, Reader reader,
                                       OpeningType type) {
        assertEquals(outcome, binding.getConfig());
        assertEquals(OpeningTriggerAction.OpeningAction.OPEN, binding.getAction().action());
        assertSame(reader, binding.getAction().reader());
        assertEquals(type, binding.getAction().openingType());
    }

    /** A reader advertising tap at -50 dBm and seamless at -70 dBm, last heard at the given RSSI. */
    private static Reader reader(String address, String networkAddress, int rssi) {
        AdvertisingUtils advertised = new AdvertisingUtils((byte) 1, -50, -60, -70, -80, true, false, false,
                new byte[0], networkAddress, EnumSet.of(OpeningType.PROXIMITY, OpeningType.SEAMLESS));
        ReaderImpl reader = new ReaderImpl(address, "reader", new ReaderInfo(UUID.randomUUID(), advertised,
                "reader", null));
        reader.updateRssi(rssi, SystemClock.elapsedRealtime(), RssiSensitivity.NORMAL);
        return reader;
    }
}
