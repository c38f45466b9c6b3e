/*
 * Opens a network reader when an NFC tag launches this activity, then always closes itself. On
 * creation it gets the network reader controller from the MobileKeysApi singleton and checks the
 * launching intent. If the check passes, it hands the tag's URI to the controller. Nothing happens
 * unless the companion flag enabled is set and the screen is active. The intent must be
 * ACTION_NDEF_DISCOVERED, with a URI that uses the networkreaderscheme string resource as its
 * scheme and states a port.
 */
package com.assaabloy.mobilekeys.api.network

import android.app.Activity
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.PersistableBundle

import app.crypto.simpleNameOf
import app.crypto.ReaderConnectionImpl
import app.crypto.ScreenState

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This activity's sole responsibility is to open a network reader connection when a specifically formatted NDEF message is trigging it.
 */

class NfcTagNetworkReaderActivity : Activity() {

    companion object {
        /**
         * Process-wide switch shared by all instances; while false, the activity only finishes.
         */
        var enabled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openReader()
    }

    /**
     * This overload also opens the reader, so the tag is handled whichever onCreate variant the
     * system calls.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        openReader()
    }

    internal fun openReader() {
        try {
            val mobileKeysApi = MobileKeysApi.getInstance()
            val networkReaderController = (mobileKeysApi.readerConnectionController as ReaderConnectionImpl).getNetworkReaderController()
            openReader(networkReaderController)
        } catch (e: IllegalStateException) {
            LOGGER.error("Couldn't open network reader", e)
        } finally {
            // finish runs on every path, so the activity never stays open after handling the
            // launch.
            finish()
        }
    }

    internal fun openReader(networkReaderController: NetworkReaderController) {
        if (enabled && ScreenState.isScreenActive(this)) {
            if (intent == null) {
                LOGGER.warn("${simpleNameOf()} created with no intent. Ignoring.")
                return
            }
            if (intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
                // A missing URI gives a null scheme, which fails this check, so the data is
                // non-null past here.
                if (intent.data?.scheme != getString(R.string.networkreaderscheme)) {
                    LOGGER.warn("URI on NDEF tag not using the correct scheme (seosnetworkreader). Ignoring.")
                    return
                }

                if (intent.data?.port == -1) {
                    LOGGER.warn("Port not specified in URI on NDEF tag. Ignoring.")
                    return
                }

                networkReaderController.openNetworkReader(intent.data)
            } else {
                LOGGER.warn("Intent not from NDEF tag. Ignoring.")
            }
        }
    }

    /**
     * Declared as an instance property, so each activity instance looks up its own logger.
     */
    private val LOGGER: Logger = LoggerFactory.getLogger(NfcTagNetworkReaderActivity::class.java)!!
}
