/*
 * Holds an event type and the given pairs as its parameters; numeric parameters stay empty unless
 * a subclass overrides them.
 */
package app.crypto

open class BaseEvent(
	private val eventType: ApduMessage.EventType,
	vararg pairs: Pair<String, Any>
) : ApduMessage {

	private val eventParameters = pairs.toMap()

	override fun getType() = eventType
	override fun getParameters() = eventParameters
	override fun getNumericParameters() = mapOf<String, Number>()
}
