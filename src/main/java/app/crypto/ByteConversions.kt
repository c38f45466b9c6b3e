/*
 * Converts byte arrays to and from hex through HexUtils, and serializes a UUID into a byte array.
 */
package app.crypto

import com.assaabloy.seos.access.internal.util.HexUtils
import java.nio.ByteBuffer
import java.util.UUID

object ByteConversions {

    @JvmStatic
    fun toHex(bytes: ByteArray) = HexUtils.toHex(bytes)

    @JvmStatic
    fun fromHex(hex: String) = HexUtils.toBytes(hex)

    @JvmStatic
    fun uuidToBytes(uuid: UUID): ByteArray {
        // ByteBuffer is big-endian by default, so the most significant half fills bytes 0–7 and
        // the least significant half fills bytes 8–15.
        val buffer = ByteBuffer.wrap(ByteArray(16))
        buffer.putLong(uuid.mostSignificantBits)
        buffer.putLong(uuid.leastSignificantBits)
        return buffer.array()
    }
}
