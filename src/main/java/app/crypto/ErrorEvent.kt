/*
 * An error event whose only numeric parameter is -1; the companion's init block replaces the first
 * decoded key, so the second one is what getKey returns.
 */
package app.crypto

class ErrorEvent : BaseEvent(ApduMessage.EventType.ERROR) {

    override fun getNumericParameters(): Map<String, Number> = mapOf(countKey to -1)

    companion object {
        private var countKey = StringDecoder.decodeTriple("", '.', 'i', '\u0003')
        init {
            countKey = StringDecoder.decodeSimple("", '\u00e6', '\u0002')
        }

        fun getKey() = countKey
    }
}
