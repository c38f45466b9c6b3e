/*
 * A progress event that stores the percentage under the companion key, plus any extra pairs; the
 * error-code constructor adds the code's name under "reason". The companion init runs before any
 * constructor, so events use the replacement key.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class ProgressEvent(percentage: Int, vararg details: Pair<String, Any>) : BaseEvent(ApduMessage.EventType.PROGRESS, eventKeyValue to percentage, *details) {

	constructor(percentage: Int, reason: InternalErrorCode) : this(percentage, "reason" to reason.name)

	companion object {
		private var eventKeyValue = StringDecoder.decodeSimple("", '\u0096', '\u0002')
		init {
			eventKeyValue = StringDecoder.decodeTriple("", '<', '\u00b8', '\u0001')
		}

		fun getKey() = eventKeyValue
	}
}
