/*
 * Builds HceConnectionEvent objects for the opened, closed and info reader connection events, and
 * each one gets a new Marker.
 */
package app.crypto

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent

/**
 * Opened events use -1 as the code and INFO_NO_INFO as the info type.
 */
fun createOpenedEvent(): HceConnectionEvent {
    return HceConnectionEvent(
        Marker(),
        ReaderConnectionEventType.OPENED,
        -1,
        ReaderConnectionInfoType.INFO_NO_INFO
    )
}

/**
 * The caller's code is passed through unchanged, with no info type.
 */
fun createClosedEvent(code: Int): HceConnectionEvent {
    return HceConnectionEvent(
        Marker(),
        ReaderConnectionEventType.CLOSED,
        code,
        ReaderConnectionInfoType.INFO_NO_INFO
    )
}

/**
 * Info events carry the caller's info type with -1 as the code.
 */
fun createInfoEvent(type: ReaderConnectionInfoType): HceConnectionEvent {
    return HceConnectionEvent(
        Marker(),
        ReaderConnectionEventType.INFO,
        -1,
        type
    )
}
