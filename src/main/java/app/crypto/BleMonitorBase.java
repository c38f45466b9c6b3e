package app.crypto;

import app.crypto.usssuu;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.seos.access.internal.util.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BLE транспорт
 */
public abstract class BleMonitorBase implements BleSessionCallbacks, ErrorMapper.TimeoutCallback<TimeoutReason> {
    private static final Logger log = LoggerFactory.getLogger(BleMonitorBase.class);
    private final ProcessorSource transportFactory;

    private final TaskExecutor scheduler;
    private final ConnectionPolicy config;
    private final TransferCallbacks listener;

    private final ApduChunker codec;
    private final Timer responseBuffer;
    private final EventBus frameQueue;
    private final ErrorMapper timeouts;

    private CardConnection transport;
    private Device device;

    private boolean negotiateMtu = false;

    public BleMonitorBase(
            TransferCallbacks listener,
            ApduChunker codec,
            ProcessorSource transportFactory,
            TaskExecutor scheduler,
            ConnectionPolicy config,
            Timer sender,
            EventBus packetQueue,
            ErrorMapper timeouts
    ) {
        this.listener = listener;
        this.codec = codec;

        this.transportFactory = transportFactory;
        this.scheduler = scheduler;
        this.config = config;

        this.responseBuffer = sender;
        this.frameQueue = packetQueue;
        this.timeouts = timeouts;
    }

    public abstract void processPacket(GattFrame event);

    public abstract void onMessageComplete();

    public abstract void sendMessage(byte[] bytes, byte[] data);

    public abstract void onDisconnect();

    @Override
    public boolean matchesDevice(Device device) {
        log.trace(usssuu.b0410АА04100410АА("", '\u00c9', '\u0002', '\u0003'), device.address());

        if (!isConnected()) {
            this.device = device;
            this.negotiateMtu = this.config.shouldNegotiateMtu();

            timeouts.start(
                    scheduler,
                    this,
                    this.config.getConnectionTimeout(), this.config.getDisconnectionTimeout(),
                    this.config.getApduTimeout(), this.config.getApduFragmentTimeout()
            );

            transport = transportFactory.getProcessor();

            timeouts.startConnectionTimeout();

            if (isAuthenticated()) {
                byte[] payload = transport.activate();
                frameQueue.load(payload, codec);
            }

            return true;
        } else if (this.device == null || !this.device.address().equals(device.address()) || !frameQueue.isAtStart()) {
            log.warn(usssuu.b041004100410А0410АА("", '\u00d1', '\u0004'), this.device);
            return false;
        } else {
            log.debug(usssuu.b041004100410А0410АА("", 'X', '\u0001'));
            return true;
        }
    }

    @Override
    public void writeData(byte[] bytes) {
        if (!transport.isSessionOpen()) {
            if (transport.needsReopen()) {
                log.trace(usssuu.b041004100410А0410АА("", '\u00e2', '\u0005'), HexUtils.toHex(bytes));
                return;
            }

            transport.activate();
        }

        log.trace(usssuu.b041004100410А0410АА("", '\u00d7', '\0'), HexUtils.toHex(bytes));
        this.listener.onPayload(bytes);

        timeouts.cancelApduFragmentTimeout();

        GattFrame packet = codec.parseChunk(bytes);

        if (packet.isLast()) {
            timeouts.cancelApduTimeout();

            ApduResponse response = new ApduResponse(packet.getData());

            response.setData(config.getEotPayload());
            frameQueue.loadFragment(response, codec);

            onMessageComplete();
            device = null;

            listener.onChunk(packet.getData());
        } else {
            responseBuffer.add(packet);
            if (responseBuffer.isComplete()) {
                timeouts.cancelApduTimeout();

                sendPayload();
            } else {
                timeouts.startApduFragmentTimeout();
            }
        }
    }

    private void sendPayload() {
        byte[] payload = responseBuffer.toBytes();
        byte[] data = transport.transceive(payload);

        if (transport.needsReopen()) {
            sendMessage(payload, data);
        } else {
            frameQueue.load(data, getCodec());
        }
    }

    @Override
    public byte[] readData() {
        log.trace(usssuu.b041004100410А0410АА("", 'g', '\0'));

        if (this.isReady()) {
            boolean isFirstPacket = frameQueue.isAtStart();
            GattFrame event = frameQueue.next();

            processPacket(event);

            if (isFirstPacket) {
                timeouts.startApduTimeout();
            }

            byte[] payload = event.getPayload();
            listener.onOutgoing(payload);

            return payload;
        }

        log.warn(usssuu.b0410АА04100410АА("", 'N', '>', '\u0002'));
        return null;
    }

    @Override
    public boolean isConnected() {
        return transport != null && transport.isSessionOpen();
    }

    @Override
    public void disconnect() {
        log.trace(usssuu.b041004100410А0410АА("", ' ', '\0'));

        timeouts.cancelAll();

        transport.close();

        responseBuffer.reset();
        frameQueue.clear();
        device = null;

        timeouts.cancelDisconnectionTimeout();
    }

    @Override
    public boolean isReady() {
        log.trace(usssuu.b041004100410А0410АА("", '\u00d5', '\u0004'));
        return !frameQueue.isExhausted();
    }

    @Override
    public void startSession() {
        timeouts.cancelConnectionTimeout();
    }

    @Override
    public void onTimeout(TimeoutReason r, long when) {
        log.trace(usssuu.b0410АА04100410АА("", '0', '\u0081', '\u0001'), r.label, when);

        timeouts.cancelAll();
        onDisconnect();

        listener.onMessage(r, when);
        transport.close();
    }

    @Override
    public void requestMtu(int mtu) {
        if (negotiateMtu) {
            codec.setChunkSize(mtu);
        }
    }

    public CardConnection getTransport() {
        return transport;
    }

    public ConnectionPolicy getConfig() {
        return config;
    }

    public ErrorMapper getTimeouts() {
        return timeouts;
    }

    public TransferCallbacks getListener() {
        return listener;
    }

    public EventBus getFrameQueue() {
        return frameQueue;
    }

    public ApduChunker getCodec() {
        return codec;
    }
}
