package app.crypto;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/**
 * Picks how an opening decided by a trigger is carried out: over BLE, or at the reader's network address.
 */
public final class OpeningDispatcher {

    private OpeningDispatcher() {
    }

    /**
     * @param context        used to tell whether a network is up; null when the app opens manually
     * @param trigger        the trigger that decided the opening
     * @param openingType    the opening type
     * @param reader         the reader to open
     * @param networkOpening told when the reader is opened over the network, with whether to open it over BLE if
     *                       that fails (the trigger's fallback setting; never in NETWORK_ONLY mode)
     * @param cancel         told (if given) when the opening is not dispatched
     * @return true if the opening is to run over BLE
     */
    public static boolean dispatch(Context context, OpeningTrigger trigger, OpeningType openingType, Reader reader,
                                   ResultCallback networkOpening, CancelCallback cancel) {
        if (reader == null || trigger == null || !reader.supportsOpeningType(openingType)) {
            if (cancel != null) {
                cancel.run();
            }
            return false;
        }
        OpeningTrigger.ConnectionMode mode = trigger.getConnectionMode();
        boolean networkOnly = mode == OpeningTrigger.ConnectionMode.NETWORK_ONLY;
        OpeningTrigger.NetworkCondition condition = trigger.getNetworkCondition();
        if (mode != OpeningTrigger.ConnectionMode.BLE_ONLY && reader.isNetworkSupported()
                && (condition == null || condition.shoudlUseNetwork(reader))
                && (networkOnly || context == null || NetworkTriggerHelper.isNetworkAvailable(context))) {
            networkOpening.run(reader, openingType, !networkOnly && trigger.failedNetworkShouldFallbackToBle());
            return false;
        }
        if (networkOnly && cancel != null) {
            cancel.run();
        }
        return !networkOnly;
    }
}
