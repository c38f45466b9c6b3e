/*
 * Describes a reader device as read-only getters covering identity, lock state, connection and
 * scan settings, retry behaviour, and supported opening types. The annotations set the null
 * contract: name, serial number and firmware version may be null, while address, channels, opening
 * types, vendor id and model name must not be.
 */
package app.crypto;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReaderInfo2 {
    long getTimestamp();

    boolean isLocked();

    @Nullable
    String getDeviceName();

    @NotNull
    String getDeviceAddress();

    @NotNull
    List<Integer> getChannels();

    int getMaxRetries();

    boolean isAutoConnect();

    boolean isPairingRequired();

    boolean isSecureMode();

    boolean isReadOnly();

    int getRetryDelay();

    int getPort();

    int getTransmitPower();

    int getScanWindow();

    int getScanInterval();

    int getConnectionTimeout2();

    @NotNull
    Set<OpeningType> getOpeningTypes();

    int getFlags();

    int getProtocolVersion();

    @Nullable
    String getSerialNumber();

    @Nullable
    String getFirmwareVersion();

    @NotNull
    String getVendorId();

    @NotNull
    String getModelName();
}
