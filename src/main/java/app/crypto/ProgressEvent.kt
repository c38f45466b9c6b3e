package app.crypto

class ProgressEvent(percentage: Int) : BaseEvent(ApduMessage.EventType.PROGRESS, eventKeyValue to percentage) {

	companion object {
		private var eventKeyValue = StringDecoder.decodeSimple("", '\u0096', '\u0002')
		init {
			eventKeyValue = StringDecoder.decodeTriple("", '<', '\u00b8', '\u0001')
		}

		fun getKey() = eventKeyValue
	}
}
