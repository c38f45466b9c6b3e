/*
 * Builds a PARAMS_REQUEST event whose two named entries carry the parameter list and the state
 * string.
 */
package app.crypto

class ParamsRequest(params: List<String>, state: String) :
    BaseEvent(
        ApduMessage.EventType.PARAMS_REQUEST,
        StringTable.decodeSimple("", '&', '\u0000') to params,
        StringTable.decodeTriple("", '\u00ec', '\u0013', '\u0001') to state
    ) {
    companion object {
        /**
         * Exposed to Java as a static field.
         */
        @JvmField
        val keyName: String = StringTable.decodeTriple("", '1', '\u00a5', '\u0000')
    }
}
