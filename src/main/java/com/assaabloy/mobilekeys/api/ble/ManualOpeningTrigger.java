package com.assaabloy.mobilekeys.api.ble;

import app.crypto.OpeningDispatcher;
import app.crypto.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ManualOpeningTrigger extends OpeningTrigger {

    public ManualOpeningTrigger() {}

    /**
     * List all readers currently in range. This will always list BLE readers and if set up for network
     * it may list Network readers.
     *
     * @return List readers in range.
     */
    public List<Reader> listReaders() {
        final BleScanner scanner = getBleScanner();
        if (scanner != null) {
            return scanner.listReaders();
        }
        return Collections.emptyList();
    }

    /**
     * Find the closest reader given an opening type.
     *
     * @param openingType Supported openingType for reader.
     * @return Closest reader that supports the given openingType
     */
    public Reader getClosestReaderByOpeningType(final OpeningType openingType) {
        final List<Reader> readers = closestFirst();
        for (Reader reader : readers) {
            if (reader.supportsOpeningType(openingType) && reader.isInRange(openingType)) {
                return reader;
            }
        }

        return null;
    }

    /**
     * Get closest reader.
     *
     * @return Reader that is closest to the phone
     */
    public Reader getClosestReader() {
        final List<Reader> readers = closestFirst();
        if (!readers.isEmpty()) {
            return readers.get(0);
        }

        return null;
    }

    private List<Reader> closestFirst() {
        final List<Reader> readers = new ArrayList<Reader>(listReaders());
        Collections.sort(readers, new Comparator<Reader>() {
            @Override
            public int compare(final Reader first, final Reader second) {
                return second.rssi() - first.rssi();
            }
        });
        return readers;
    }

    /**
     * Open a door manually. This will not show up in the BLE activity log and thus should be used
     * with care. The purpose is for special cases when the provider want to implement there own
     * way of triggering an opening given specific conditions.
     *
     * @param reader      Reader to open.
     * @param openingType Opening type, this needs to be supported by the reader.
     */
    public void openReader(final Reader reader, final OpeningType openingType) {
        final BleScanner scanner = getBleScanner();
        if (null == scanner || !isStarted()) {
            throw new IllegalStateException("Trying to open reader when not scanning, please " +
                "verify that scanning has started");
        }

        boolean manualOpen = OpeningDispatcher.dispatch(
            null,
            this,
            openingType, reader,
            new ResultCallback() {
                @Override
                public void run(final Reader reader,
                                final OpeningType openingType,
                                final boolean methodDispatch) {
                    scanner.openNetwork(reader, openingType, methodDispatch);
                }
            },
            null
        );

        if (manualOpen) {
            scanner.open(reader, openingType);
        }
    }

    /**
     * Get a silent listener of the reader connection state.
     *
     * @return A silent listener of reader connections you can filter by type of connection
     * interest, network, BLE, all.
     */
    public ReaderConnectionListener connectionListener() {
        final BleScanner scanner = getBleScanner();
        if (null == scanner || !isCreated()) {
            throw new IllegalStateException("Trying to open reader when not scanning, please " +
                    "verify that scanning is created");
        }

        return scanner.getReaderConnectionListener();
    }
}
