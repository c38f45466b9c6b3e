/*
 * Wraps a set of event name strings, exposed through the read-only events property.
 */
package com.assaabloy.mobilekeys.api.internal.statistics

class ValidEventFilter(val events: Set<String>)
