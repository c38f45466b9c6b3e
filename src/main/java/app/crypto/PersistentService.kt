package app.crypto

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class PersistentService : Service() {

    private var readerConnection: LooperThread? = null
    private var scanController: BleModeManager? = null
    private var foregroundNotification: Notification? = null

    open val scanConfiguration3: ScanConfiguration get() = readerConnectionController.scanConfiguration
    open val readerConnectionController: ReaderConnectionController get() = MobileKeysApi.getInstance().readerConnectionController
    open val mobileKeys: MobileKeys get() = MobileKeysApi.getInstance().mobileKeys

    override fun onCreate() {
        super.onCreate()
        log.info(StringFog.decode("", 'o', '\u0001'))
    }

    override fun onStartCommand(startIntent: Intent?, flags: Int, startId: Int): Int {
        log.info(StringFog.decode("", 'g', '\u0003'), startIntent)

        startIntent?.let { intent ->
            intent.getParcelableExtra<Notification>(notificationExtra)?.let {
                log.debug(StringFog.decode("", '\u0002', '\u0003'))
                foregroundNotification = it
                startForeground(notificationId, it)
            } ?: run {
                if (intent.hasExtra(stopExtra)) {
                    if(foregroundNotification != null) log.debug(StringFog.decode("", 'l', '\u0004'))
                    stopForeground(true)
                    foregroundNotification = null
                } else if (foregroundNotification != null) {
                    log.debug(StringFog.decode("", 'S', '\u0003'))
                    startForeground(notificationId, foregroundNotification)
                }
            }
        }

        val isCreateService = running.compareAndSet(false, true)

        when {
            !BleSupportHelper.hasBlePermission(this) -> {
                log.warn(StringFog.decode("", '\u00c3', '\u0002'))
                stopSelf()
            }
            !MobileKeysApi.getInstance().isInitialized -> {
                log.warn(StringFog.decode("", '\u0085', '\u0000'))
                stopSelf()
            }
            !BleSupportHelper.supportsBle(this) -> {
                log.warn(StringFog.decode("", '\u0092', '\u0001'))
                stopSelf()
            }
            else -> {
                // Only the start that flipped the running flag builds the scan controller
                if (isCreateService) {
                    val looperThread = (LooperThread.create(StringFog.decode("", '\u00da', '\u0001')) as LooperThread)
                        .also {
                            readerConnection = it
                        }
                    createScanController(
                        scanConfiguration3,
                        looperThread
                    ).apply {
                        applyCurrentMode()
                        restartWithCurrentMode()
                        scanController = this
                    }
                }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        log.info(StringFog.decrypt("", '\u0097', '\u0001', '\u0000'))
        scanController?.run {
            stopAndRun {
                readerConnection?.run {
                    offerTask(Runnable { isTaskQueueEmpty() })
                }
            }
        }
    }

    override fun onBind(intent: Intent) : IBinder? {
        log.error(StringFog.decode("", '[', '\u0000'))
        return null
    }

    open fun createScanController(configuration: ScanConfiguration, looperThread: LooperThread): BleModeManager {
        return BleModeManager(
            applicationContext,
            configuration,
            looperThread,
            mobileKeys
        )
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(Companion::class.java)!!
        @JvmField
        var stopExtra: String = StringFog.decrypt("", '^', 'P', '\u0003')
        private const val notificationId = 432
        @JvmField
        var notificationExtra: String = StringFog.decode("", ' ', '\u0005')
        private val running = AtomicBoolean(false)

        fun stopScanning(context: Context) {
            if (!running.compareAndSet(true, false)) {
                log.warn(StringFog.decode("", '\u00e8', '\u0005'))
                return
            }
            log.debug(StringFog.decode("", 'P', '\u0001'))
            context.stopService(
                Intent(
                    context,
                    BleScanService::class.java
                )
            )
            AndroidComponentUtil.toggleComponent(
                context,
                BleScanService::class.java,
                false
            )
        }
    }
}
