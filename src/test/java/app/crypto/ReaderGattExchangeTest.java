package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ble.BleSessionReport;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosConstants;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * From the GATT client on: an opening's GATT exchange with a reader, the reader's APDU carried to
 * {@code MobileKeys.openReaderSession()} and its answer back, the reader's end frame handed on as the opening's result.
 * What follows the end frame in the scan controller, which can't start (ReaderVisibilityTest), is called directly: the
 * session's report tracked by ReaderSessionReporter, the connections dropped.
 * The reader is a device: the test plays it, feeding GATT callbacks through Robolectric's Bluetooth shadows.
 * The MobileKeys here stands for MobileKeysImpl, whose own reader sessions need the card runtime that hidden
 * install data keeps from installing (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderGattExchangeTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("0000aaaa-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000bbbb-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Test
    public void readerApduIsAnsweredOverGattAndEndFrameEndsOpening() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        LooperThread executor = new LooperThread("gatt");
        executor.handler = new Handler(Looper.getMainLooper());

        List<ApduCommand> received = new ArrayList<>();
        List<byte[]> ends = new ArrayList<>();
        List<SessionState> states = new ArrayList<>();
        List<Object> rssi = new ArrayList<>();
        List<ApduMessage> tracked = new ArrayList<>();
        boolean[] cardClosed = {false};
        ReaderSession cardSession = new ReaderSession() {
            public ApduResult process(ApduCommand command) {
                received.add(command);
                return new ApduResult(new byte[]{0x01, 0x02, (byte) 0x90, 0x00});
            }

            public boolean isSessionOpen() {
                return true;
            }

            public void close() {
                cardClosed[0] = true;
            }
        };
        MobileKeys keys = (MobileKeys) Proxy.newProxyInstance(MobileKeys.class.getClassLoader(),
                new Class<?>[]{MobileKeys.class},
                (proxy, method, args) -> method.getName().equals("openReaderSession") ? cardSession : null);
        BleSessionListener sessionListener = new BleSessionListener() {
            public boolean onRssiReceived(BleDevice device, int value) {
                rssi.add(device);
                rssi.add(value);
                return true;
            }

            public void onSessionStateChanged(SessionState state) {
                states.add(state);
            }

            public void onDeviceStateChanged(BleDevice device, SessionState state) {
                states.add(state);
            }

            public void onDeviceSessionEnded(BleDevice device, SessionState state) {
                states.add(state);
            }
        };
        TransferCallbacks callbacks = new TransferCallbacks() {
            public void onStart() {
            }

            public void onError(int code) {
            }

            public void onChunk(byte[] data) {
                ends.add(data);
            }

            public void onPayload(byte[] data) {
            }

            public void onOutgoing(byte[] data) {
            }

            public void onMessage(TimeoutReason message, long timestamp) {
            }
        };

        ReaderConnectionParams policy = new ReaderConnectionParams();
        BaseGattCallback client = new ScannerFactory().createScanner(app, executor,
                Collections.singletonMap(1, new UuidPair(SERVICE, CHARACTERISTIC)), sessionListener, policy,
                OpeningListener.Result.DENIED);
        TransactionFactory transactions = new TransactionFactory(false);
        ReaderImpl reader = new ReaderImpl(ADDRESS, "reader", null);

        assertTrue(client.tryConnect(reader, transactions.createTransaction(policy, callbacks, executor,
                new ReaderApduChannel(keys))));
        assertFalse(client.tryConnect(reader, transactions.createTransaction(policy, callbacks, executor,
                new ReaderApduChannel(keys))));

        // The reader: its service and characteristic, then the connection.
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        shadowOf(gatt).setRssi(-60);
        shadowOf(gatt).notifyConnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SessionState.RECEIVE, states.get(states.size() - 1));
        // The connection's remote RSSI, read once connected, is handed to the session listener.
        assertEquals(Arrays.asList(reader, -60), rssi);

        // The reader selects an AID under the Seos prefix: the card selects its Seos applet, the reader hears its AID.
        String aid = "A000000440000101000101";
        notify(gatt, characteristic, new GattFrame(GattFrame.ChunkType.SINGLE, 0,
                HexUtils.toBytes("00A404000B" + aid + "00")).getPayload());
        assertArrayEquals(SeosConstants.getSeosAppletAid(), received.get(0).getData());
        assertArrayEquals(HexUtils.toBytes("006F0D840B" + aid + "9000"), shadowOf(gatt).getLatestWrittenBytes());

        // The reader sends an APDU in one frame; the phone answers it in one frame.
        byte[] apdu = {0x00, (byte) 0xCA, 0x01, 0x02, 0x00};
        notify(gatt, characteristic, new GattFrame(GattFrame.ChunkType.SINGLE, 0, apdu).getPayload());
        assertEquals(2, received.size());
        assertEquals((byte) 0xCA, received.get(1).getIns());
        assertArrayEquals(new byte[]{0x00, 0x01, 0x02, (byte) 0x90, 0x00}, shadowOf(gatt).getLatestWrittenBytes());

        // The reader's end frame: the opening's status, handed to the transfer callbacks.
        notify(gatt, characteristic, new GattFrame(GattFrame.ChunkType.COMMAND, 1, new byte[]{1})
                .getPayload());
        assertEquals(1, ends.size());
        assertEquals(OpeningStatus.SUCCESS, new OpeningResponse(ends.get(0)).getStatus());

        // The opening's report and the time since its trigger are tracked with the end of the session.
        BleSessionReport report = new BleSessionReport(OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY));
        report.onEotReceived(new OpeningResponse(ends.get(0)));
        long triggerTime = SystemClock.elapsedRealtime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        new ReaderSessionReporter((ConnectionCallback) Proxy.newProxyInstance(ConnectionCallback.class.getClassLoader(),
                new Class<?>[]{ConnectionCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMessage")) {
                        tracked.add((ApduMessage) args[0]);
                    }
                    return null;
                })).notifySessionEnded(report, triggerTime);
        assertEquals(ApduMessage.EventType.DEACTIVATED, tracked.get(0).getType());
        assertEquals(report.getReport(), tracked.get(0).getParameters().get("report"));
        assertEquals(300L, tracked.get(0).getParameters().get("duration"));

        // Dropping the connections ends the card session with them; an RSSI answer queued before is dropped.
        shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, -70, BluetoothGatt.GATT_SUCCESS);
        client.disconnectAll();
        assertTrue(cardClosed[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rssi.size());
    }

    // An authenticated transfer answers the reader's end frame with its own, carrying the configured end payload.
    @Test
    public void endFrameIsAnsweredWithConfiguredEndPayload() {
        LooperThread executor = new LooperThread("gatt");
        executor.handler = new Handler(Looper.getMainLooper());
        ReaderConnectionParams policy = new ReaderConnectionParams();
        policy.setEotPayload(new byte[]{0x0E});
        CardConnection card = (CardConnection) Proxy.newProxyInstance(CardConnection.class.getClassLoader(),
                new Class<?>[]{CardConnection.class}, (proxy, method, args) -> method.getName().equals("activate")
                        ? new byte[]{0x01} : method.getName().equals("isSessionOpen") ? true : null);
        TransferCallbacks callbacks = (TransferCallbacks) Proxy.newProxyInstance(
                TransferCallbacks.class.getClassLoader(), new Class<?>[]{TransferCallbacks.class}, (p, m, a) -> null);
        BleSessionCallbacks transfer = new TransactionFactory(true).createTransaction(policy, callbacks, executor,
                () -> card);

        assertTrue(transfer.matchesDevice(new ReaderImpl(ADDRESS, "reader", null)));
        transfer.readData();
        transfer.writeData(new GattFrame(GattFrame.ChunkType.COMMAND, 1, new byte[]{1}).getPayload());
        assertArrayEquals(new GattFrame(GattFrame.ChunkType.COMMAND, 1, new byte[]{1, 0x0E}).getPayload(),
                transfer.readData());
    }

    // Cancelling the exchange's executor drops its queued and delayed tasks; only the shutdown task runs.
    @Test
    public void cancelledExecutorRunsOnlyItsShutdownTask() {
        LooperThread executor = new LooperThread("gatt");
        executor.handler = new Handler(Looper.getMainLooper());
        List<String> ran = new ArrayList<>();
        executor.offerTask(() -> ran.add("queued"));
        executor.offerTaskWithTimeout(() -> ran.add("delayed"), 1000);
        assertTrue(executor.cancelTask(() -> ran.add("shutdown")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("shutdown"), ran);
    }

    private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] frame) {
        characteristic.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
