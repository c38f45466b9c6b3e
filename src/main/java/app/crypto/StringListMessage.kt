/*
 * Builds a STRING_LIST event that carries the given list under one decoded key.
 */
package app.crypto

class StringListMessage(list: List<String>) : BaseEvent(
    eventType = ApduMessage.EventType.STRING_LIST,
    StringDecoder.decodeWithSeed("", '\u00d1', '`', '\u0001') to list
) {
    companion object {
        @JvmField
        val DEFAULT_KEY: String = StringDecoder.decodeWithSeed("", '@', '\u0019', '\u0000')
    }
}
