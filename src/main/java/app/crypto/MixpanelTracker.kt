/*
 * Forwards connection callbacks to one Mixpanel instance as super properties and tracked events.
 * On construction and on each onReset it registers a base set of super properties, while onStatus
 * and onData refresh the status-specific ones. onEvent starts an event timer, and onMessage passes
 * each message through the plugin chain before tracking every result. Progress counters from
 * onStatus go through a PreferenceKeyStore keyed by the app-info description, and only counters it
 * accepts become ProgressEvents.
 */
package app.crypto

import android.content.Context
import com.assaabloy.mobilekeys.api.EventParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

class MixpanelTracker(
	context: Context,
	private val appInfo: SessionSettings,
	private val userInfo: StateListener,
	private val token: String,
	private val eventParams: EventParameters,
	private val plugins: List<ItemMapper>
) : ConnectionCallback {

	private val throttle = PreferenceKeyStore(describeAppInfo(appInfo), DeviceInfo.sharedPreferences(context))
	private val mixpanel = createMixpanel(context)
	private val debuggable = isDebuggable(context)
	private val logger = LoggerFactory.getLogger(MixpanelTracker::class.java)

	private fun createMixpanel(context: Context): MixpanelAPI {
		return MixpanelAPI.getInstance(context, StringDecoder.decodeTriple("", '\u000f', 'V', '\u0001'))
	}

	/**
	 * This block sits after the property initializers, so onReset finds mixpanel and debuggable
	 * already set; moved above them, it would run while they are still null.
	 */
	init {
		logger.debug(StringDecoder.decodeSimple("", '\u00e7', '\u0000'), debuggable, isEnabled(Companion))
		onReset()
	}

	override fun onReset() {
		val props = mutableMapOf<String, Any>(
			StringDecoder.decodeSimple("", '\u008a', '\u0003') to token,
			StringDecoder.decodeTriple("", '\u00d9', '\u001d', '\u0000') to appInfo.getReaderName(),
			StringDecoder.decodeSimple("", '^', '\u0004') to describeAppInfo(appInfo),
			StringDecoder.decodeSimple("", 'G', '\u0004') to appInfo.isConnected(),
			StringDecoder.decodeTriple("", '\u0084', '\u0080', '\u0002') to isEnabled(Companion),
			StringDecoder.decodeSimple("", '\u0080', '\u0003') to debuggable
		)

		// The let block yields Unit, so the elvis unregister runs only when customEventValue()
		// returns null.
		eventParams.customEventValue()?.toShort()?.let { value ->
			props[StringDecoder.decodeSimple("", '\u00fb', '\u0005')] = value
		} ?: mixpanel.unregisterSuperProperty(StringDecoder.decodeSimple("", '\u0007', '\u0001'))

		mixpanel.registerSuperPropertiesMap(props)
	}

	/**
	 * Infix and binds tighter than !=, so this reads (value and flag) != 0; for example, flags 3
	 * with flag 2 gives 2, hence true.
	 */
	fun hasFlag(value: Int, flag: Int): Boolean = value and flag != 0

	// 2 is ApplicationInfo.FLAG_DEBUGGABLE
	private fun isDebuggable(context: Context): Boolean = hasFlag(context.applicationInfo.flags, 2)

	override fun onStatus(type: String, counter: Int) {
		mixpanel.registerSuperPropertiesMap(buildSuperProperties(type))
		// A progress event is sent only when saveValue returns true, and it goes through onMessage
		// so the plugins see it like any other message.
		if (throttle.saveValue(counter))
			onMessage(ProgressEvent(counter))
	}

	/**
	 * This string is also the throttle store's key, so both follow these four values joined by
	 * '|'.
	 */
	private fun describeAppInfo(info: SessionSettings) = "${info.getProtocolName()}|${info.getHostUrl()}|${info.getOsVersion()}|${info.getReaderName()}"

	override fun onEvent(type: ApduMessage.EventType) {
		// Starts a Mixpanel timer for this name, so a later track with the same event name gets
		// its duration attached.
		mixpanel.timeEvent(type.getEventName())
	}

	override fun onMessage(message: ApduMessage) {
		// With no plugins the fold returns just this message, so it is tracked once.
		applyPlugins(message) { apdu ->
			val parameters = apdu.getParameters().toMutableMap().apply {
				// toHours truncates: 5,399,999 ms becomes 1.
				put(StringDecoder.decodeSimple("", '\u009a', '\u0002'), TimeUnit.MILLISECONDS.toHours(appInfo.getLastUpdateTime()))
				put(StringDecoder.decodeSimple("", '\u00b8', '\u0005'), userInfo.hasPending())
			}
			logger.debug(StringDecoder.decodeTriple("", 'G', '\u00b5', '\u0001') + apdu.getType() +
					StringDecoder.decodeTriple("", '\r', '\u00d5', '\u0001'))
			mixpanel.trackMap(apdu.getType().getEventName(), parameters)
		}
	}

	override fun onData(message: String) {
		mixpanel.registerSuperPropertiesMap(buildSuperProperties(message))
	}

	private fun buildSuperProperties(message: String?) = mutableMapOf<String, Any>().apply {
		// A null message leaves this key out instead of clearing it.
		message?.also { put(StringDecoder.decodeTriple("", '\u00ab', 'I', '\u0002'), it) }
		put(StringDecoder.decodeTriple("", '\u001f', '.', '\u0000'), "")
	}

	// Each plugin maps the whole list of messages produced so far
	private fun applyPlugins(apdu: ApduMessage, callback: (ApduMessage) -> Unit): Unit = plugins.fold(listOf(apdu)) { current, mapper ->
		mapper.mapAll(current).toList()
	}.forEach(callback)

	companion object {
		private fun isAlwaysEnabled() = true
		// Always true, because isAlwaysEnabled returns a constant.
		fun isEnabled(companion: MixpanelTracker.Companion) = companion.isAlwaysEnabled()

		private val underTest = StringDecoder.decodeSimple("", 'i', '\u0002')
		private val timedEvents = StringDecoder.decodeSimple("", '\u00ba', '\u0004')
		private val debug = StringDecoder.decodeSimple("", '5', '\u0002')
		private val trackAutomaticEvents = StringDecoder.decodeTriple("", 'z', 's', '\u0002')
		private val useIpAddressForGeolocation = StringDecoder.decodeSimple("", '\u0087', '\u0002')
		private val autoCreateTracker = StringDecoder.decodeTriple(
			"",
			'\u00a8',
			'\u0007',
			'\u0001'
		)
		private val eventEmitted = StringDecoder.decodeTriple("", '\u00c4', '\u008c', '\u0001')
		private val appInfoKey = StringDecoder.decodeSimple("", '\u0094', '\u0005')
		private val currentTime = StringDecoder.decodeTriple("", '\u0094', '&', '\u0002')
		private val pushProps = StringDecoder.decodeSimple("", '\u00bf', '\u0005')
		private val eventName = StringDecoder.decodeTriple("", '\u00e5', '\u00a6', '\u0003')
		private val disability = StringDecoder.decodeSimple("", '\u00cf', '\u0004')
	}
}
