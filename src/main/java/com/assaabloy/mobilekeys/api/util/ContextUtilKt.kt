/*
 * Context extensions that use reified type parameters to turn T into its Class object. They
 * delegate to AndroidComponentUtil to enable or disable a component, or to check whether a service
 * is running.
 */
package com.assaabloy.mobilekeys.api.util

import android.content.Context

/**
 * Enables or disables the component T depending on [enable].
 */
internal inline fun <reified T : Any> Context.toggleComponent(enable: Boolean) {
  AndroidComponentUtil.toggleComponent(this, T::class.java, enable)
}

/**
 * Returns true if any instance of a service T is running
 */
internal inline fun <reified T : Any> Context.isServiceRunning(): Boolean {
  return AndroidComponentUtil.isServiceRunning(this, T::class.java)
}
