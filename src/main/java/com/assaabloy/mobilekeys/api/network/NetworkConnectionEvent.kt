/*
 * Builds reader connection events through three companion factories, which are the only way in
 * because the constructor is private; each factory fixes the event type and pairs it with an info
 * value.
 */
package com.assaabloy.mobilekeys.api.network

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType

import kotlin.jvm.JvmStatic

/**
 * Because the constructor is private, OPENED and CLOSED events always carry INFO_NO_INFO, and only
 * INFO events carry a caller-supplied info value.
 */
class NetworkConnectionEvent private constructor(val identifier: String, val eventType: ReaderConnectionEventType, val info: ReaderConnectionInfoType) {
  companion object {
    @JvmStatic
    internal fun connectionOpened(identifier: String): NetworkConnectionEvent {
      return NetworkConnectionEvent(identifier, ReaderConnectionEventType.OPENED, ReaderConnectionInfoType.INFO_NO_INFO)
    }

    @JvmStatic
    internal fun connectionClosed(identifier: String): NetworkConnectionEvent {
      return NetworkConnectionEvent(identifier, ReaderConnectionEventType.CLOSED, ReaderConnectionInfoType.INFO_NO_INFO)
    }

    @JvmStatic
    internal fun connectionInfo(identifier: String, info: ReaderConnectionInfoType): NetworkConnectionEvent {
      // Callers choose the info value here, and the event type is always INFO.
      return NetworkConnectionEvent(identifier, ReaderConnectionEventType.INFO, info)
    }
  }
}
