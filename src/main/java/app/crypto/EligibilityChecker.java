package app.crypto;

import android.content.Context;

import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.DeviceEligibilityException;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;

/**
 * Checks that the device can open doors with the Mobile Keys API: over BLE or over NFC (host card emulation).
 */
public final class EligibilityChecker {

    private EligibilityChecker() {
    }

    /**
     * @throws DeviceEligibilityException if the device supports neither BLE nor host card emulation
     */
    public static DeviceEligibility verify(Context context) throws DeviceEligibilityException {
        DeviceEligibility eligibility = verifyDefault(context);
        if (!eligibility.isEligible()) {
            throw new DeviceEligibilityException("Device supports neither BLE nor NFC host card emulation", eligibility);
        }
        return eligibility;
    }

    /**
     * @return what the device offers, eligible or not
     */
    public static DeviceEligibility verifyDefault(Context context) {
        return new DeviceEligibility(BleSupportHelper.supportsBle(context), NfcSupportHelper.supportsNfc(context));
    }
}
