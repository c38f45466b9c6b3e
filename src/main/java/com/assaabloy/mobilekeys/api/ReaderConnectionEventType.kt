/*
 * Three kinds of reader connection event: opened, closed and info.
 */
package com.assaabloy.mobilekeys.api

enum class ReaderConnectionEventType {
    OPENED,
    CLOSED,
    INFO,
}
