/*
 * Supplies CommandProcessor instances for the SessionProvider contract, and every processor shares
 * the ConnectionCallback given at construction. The plain session gets three storage handlers
 * bound to the Context. The property-based session gets only a TransportHandler built from the
 * session settings, and it also receives the MobileKeysCallback.
 */
package app.crypto

import android.content.Context

import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback

import java.util.Queue

class HceProcessorFactory(
    private val context: Context,
    private val config: ConnectionCallback
) : SessionProvider {

    /**
     * Each call builds new handler instances, so two sessions never share handler objects.
     */
    override fun createSession(): CommandProcessor =
        CommandProcessor(
            listOf(
                KeyStorage(context),
                PrefsKeyStore(context),
                PreferenceMigrator(context)
            ),
            config
        )

    /**
     * Only callback and appInfo reach the processor here.
     */
    override fun createSessionWithProperties(
        callback: MobileKeysCallback,
        connectionInfo: ConnectionInfo,
        endpointConfig: EndpointConfig,
        appInfo: SessionSettings,
        queue: Queue<CredentialKey>,
        list: List<ApplicationProperty>
    ): CommandProcessor =
        CommandProcessor(
            listOf(TransportHandler(appInfo)),
            config,
            callback
        )
}
