package app.crypto

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader

/**
 * Represents a binding between a scan outcome, an opening trigger action, and a reader.
 *
 * @property config The scan outcome of the binding.
 * @property action The opening trigger action of the binding.
 * @property reader The reader of the binding.
 */
data class ReaderTriggerBinding(
    val config: ScanOutcome,
    val action: OpeningTriggerAction,
    val reader: Reader,
)
