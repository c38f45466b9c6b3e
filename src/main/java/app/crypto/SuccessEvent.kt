/*
 * A success event whose only numeric parameter is 1, stored under the key set by the companion's
 * init block.
 */
package app.crypto

class SuccessEvent : BaseEvent(ApduMessage.EventType.SUCCESS) {

    override fun getNumericParameters(): Map<String, Number> = mapOf(successKey to 1)

    companion object {
        private var successKey = StringDecoder.decodeSimple("", '3', '\u0004')
        init {
            successKey = StringDecoder.decodeSimple("", 'l', '\u0003')
        }

        fun getKey() = successKey
    }
}
