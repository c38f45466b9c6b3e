package app.crypto

import app.util.StringCipher
import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.lang.reflect.InvocationTargetException
import java.util.UUID

internal class ReaderConfig(private val channelIndices: List<Int>) : ReaderInfo2, ConnectionPolicy {

    override val timestamp: Long
        get() = 1000
    override val isLocked: Boolean
        get() = false
    override val deviceName: String?
        get() = null
    override val deviceAddress: String
        get() = StringTable.decodeText("", '\u00a3', '\u0000')
    override val modelName: String
        get() = StringTable.decodeLabel("", '6', '\u00bb', '\u0002')
    override val vendorId: String
        get() = StringTable.decodeLabel("", ' ', 'x', '\u0000')
    override val channels: List<Int>
        get() = channelIndices
    override val maxRetries: Int
        get() = 302
    override val isAutoConnect: Boolean
        get() = true
    override val isPairingRequired: Boolean
        get() = false
    override val isSecureMode: Boolean
        get() = false
    override val isReadOnly: Boolean
        get() = true
    override val retryDelay: Int
        get() = -75
    override val port: Int
        get() = -65
    override val transmitPower: Int
        get() = -65
    override val scanWindow: Int
        get() = -39
    override val scanInterval: Int
        get() = 0
    override val connectionTimeout2: Int
        get() = 0
    override val openingTypes: Set<OpeningType>
        get() = setOf(OpeningType.PROXIMITY)
    override val flags: Int
        get() = 2
    override val protocolVersion: Int
        get() = 2
    override val serialNumber: String?
        get() = null
    override val firmwareVersion: String?
        get() = null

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
    override val eotPayload: ByteArray
        get() = ByteArray(0)

    override fun autoConnect(): Boolean {
        return false
    }

    override fun transportFlags(): Int {
        return 0
    }

    override fun physicalFlags(): Int {
        return 0
    }

    val device: ReaderInfo
        get() {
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
                UUID::class.java.getMethod(StringCipher.decode("", '\u00a3', '\u0000')).invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            return ReaderInfo(
                id as UUID,
                advertisingUtils,
                "",
                0
            )
        }
}
