/*
 * Gives a fixed reader and connection configuration in which every value is a constant except the
 * channel list passed in. The device property assembles a ReaderInfo from this object's own scan
 * window, transmit power, port, retry delay and opening types. It pairs that with an id from a
 * static UUID factory.
 */
package app.crypto

import app.util.StringCipher
import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.lang.reflect.InvocationTargetException
import java.util.UUID

/**
 * channelIndices is stored as given and returned by getChannels without copying.
 */
internal class ReaderConfig(private val channelIndices: List<Int>) : ReaderInfo2, ConnectionPolicy {

    override fun getTimestamp(): Long =
        1000
    override fun isLocked(): Boolean =
        false
    override fun getDeviceName(): String? =
        null
    override fun getDeviceAddress(): String =
        StringTable.decodeText("", '\u00a3', '\u0000')
    override fun getModelName(): String =
        StringTable.decodeLabel("", '6', '\u00bb', '\u0002')
    override fun getVendorId(): String =
        StringTable.decodeLabel("", ' ', 'x', '\u0000')
    /**
     * This returns the same list instance the constructor received, so changes to it by the caller
     * show through here.
     */
    override fun getChannels(): List<Int> =
        channelIndices
    override fun getMaxRetries(): Int =
        302
    override fun isAutoConnect(): Boolean =
        true
    override fun isPairingRequired(): Boolean =
        false
    override fun isSecureMode(): Boolean =
        false
    override fun isReadOnly(): Boolean =
        true
    override fun getRetryDelay(): Int =
        -75
    override fun getPort(): Int =
        -65
    override fun getTransmitPower(): Int =
        -65
    override fun getScanWindow(): Int =
        -39
    override fun getScanInterval(): Int =
        0
    override fun getConnectionTimeout2(): Int =
        0
    override fun getOpeningTypes(): Set<OpeningType> =
        setOf(OpeningType.PROXIMITY)
    override fun getFlags(): Int =
        2
    override fun getProtocolVersion(): Int =
        2
    override fun getSerialNumber(): String? =
        null
    override fun getFirmwareVersion(): String? =
        null

    override val connectionPriority: Int
        get() = 0
    override fun shouldNegotiateMtu(): Boolean {
        return true
    }

    override val connectionTimeout: Int
        get() = 2000
    override val disconnectionTimeout: Int
        get() = 5000
    override val apduTimeout: Int
        get() = 500
    override val apduFragmentTimeout: Int
        get() = 100
    /**
     * A new empty array is allocated on every read.
     */
    override val eotPayload: ByteArray
        get() = ByteArray(0)

    /**
     * This is separate from isAutoConnect above, and the two return different values.
     */
    override fun autoConnect(): Boolean {
        return false
    }

    override fun transportFlags(): Int {
        return 0
    }

    override fun physicalFlags(): Int {
        return 0
    }

    /**
     * Nothing is cached, so every read builds a new AdvertisingUtils, calls the UUID factory again
     * and returns a new ReaderInfo.
     */
    val device: ReaderInfo
        get() {
            // With the getters above, this passes scanWindow -39, transmitPower -65, port -65 and
            // retryDelay -75, along with the single PROXIMITY opening type.
            val advertisingUtils = AdvertisingUtils(
                1,
                scanWindow,
                transmitPower,
                port,
                retryDelay,
                false,
                false,
                false,
                null,
                null,
                this.openingTypes
            )
            // The reader id comes from a static UUID factory looked up reflectively
            val id = try {
                // The call is invoked with a null receiver, so the looked-up method must be
                // static.
                UUID::class.java.getMethod(StringCipher.decode("", '\u00a3', '\u0000')).invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            // The name is always empty and the last field is always 0.
            return ReaderInfo(
                id as UUID,
                advertisingUtils,
                "",
                0
            )
        }
}
