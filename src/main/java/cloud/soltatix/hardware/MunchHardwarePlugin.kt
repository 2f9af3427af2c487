/*
 * Flutter plugin that, on one qualifying engine attachment, creates the print, scan and
 * multi-display plugins and attaches them to the same binding. It then builds the biometrics and
 * toolbox services and registers them with their APIs on the binding's messenger. A companion flag
 * shared by all instances gates this setup, and an attachment only qualifies when the current call
 * stack holds a method named configureFlutterEngine. Detaching from the engine clears the flag,
 * detaches the child plugins and closes both services; the activity callbacks only log.
 */
package cloud.soltatix.hardware

import cloud.soltatix.biometrics.Biometrics
import cloud.soltatix.multidisplays.Plugin
import cloud.soltatix.pigeon.BiometricsApi
import cloud.soltatix.pigeon.toolbox.ToolboxApi
import cloud.soltatix.toolbox.ToolboxService

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

import java.util.UUID
import java.util.concurrent.TimeoutException

import timber.log.Timber

class MunchHardwarePlugin : FlutterPlugin, ActivityAware {
    init {
        Timber.tag(TAG).i("Logging disabled in release")
    }

    private var print: cloud.soltatix.print.Plugin? = null
    private var multiDisplay: Plugin? = null
    private var scan: cloud.soltatix.scan.Plugin? = null
    private var biometrics: Biometrics? = null
    private var toolbox: ToolboxService? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Inspect the caller chain to find out which engine setup attached this plugin
        val exception = Exception()
        // The stack frames come from a freshly created Exception; the Firebase and multi-display
        // flags only feed the log line below.
        val hasFirebaseMessagingBackgroundExecutor = exception.stackTrace.any { it.className == "io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundExecutor" }
        val hasConfigureFlutterEngine = exception.stackTrace.any { it.methodName == "configureFlutterEngine" }
        val isMultiDisplay = exception.stackTrace.any { it.className == "cloud.soltatix.multidisplays.Plugin" }

        Timber.tag(TAG).v("onAttachedToEngine id=$uuid, hash=#${hashCode()}, configureFlutterEngine=$hasConfigureFlutterEngine, isFirebase=$hasFirebaseMessagingBackgroundExecutor, isMultiDisplay=$isMultiDisplay, initialized=${initialized}")

        if (initialized) {
            Timber.tag(TAG).w("An instance of hardware plugin was already created. id=$uuid, hash=#${hashCode()}")
            return
        } else if (!hasConfigureFlutterEngine) {
            Timber.tag(TAG).w("Hardware plugin not initialized, but called from wrong scope. id=$uuid, hash=#${hashCode()}")
            return
        } else {
            initialized = true
        }

        // Each successful initialization wraps whatever default handler is current, so a detach
        // followed by a later attach stacks a second wrapper.
        setupExceptionHandling()


        @Suppress("DEPRECATION")
        print = cloud.soltatix.print.Plugin().apply {
            onAttachedToEngine(binding)
        }

        this.scan = cloud.soltatix.scan.Plugin().apply {
            onAttachedToEngine(binding)
        }

        this.multiDisplay = Plugin().apply {
            onAttachedToEngine(binding)
        }

        this.biometrics = Biometrics(binding.applicationContext, binding).also {
            BiometricsApi.setUp(binding.binaryMessenger, it)
        }

        this.toolbox = ToolboxService(binding.applicationContext, binding).also {
            ToolboxApi.setUp(binding.binaryMessenger, it)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Timber.tag(TAG).v("onDetachedFromEngine id=$uuid, hash=#${hashCode()}, initialized=${initialized}")
        initialized = false

        print?.onDetachedFromEngine(binding)
        scan?.onDetachedFromEngine(binding)
        multiDisplay?.onDetachedFromEngine(binding)

        biometrics?.close()
        toolbox?.close()
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Timber.tag(TAG).v("onAttachedToActivity id=$uuid, hash=#${hashCode()}")
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
        Timber.tag(TAG).v("onDetachedFromActivity id=$uuid, hash=#${hashCode()}")

    }

    private fun setupExceptionHandling()
    {
        val originalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        // A TimeoutException is only logged and never reaches the earlier handler. Other
        // throwables go to the earlier handler, and are dropped when there was none.
        Thread.setDefaultUncaughtExceptionHandler { t: Thread, e: Throwable ->
            if (e is TimeoutException) {
                Timber.tag(TAG).e(e)
            }
            else if (originalExceptionHandler != null) {
                originalExceptionHandler.uncaughtException(t, e)
            }
        }
    }

    companion object {
        const val TAG = "MUNCH_HW"
        /**
         * Declared at companion level, so it is shared by all instances of the plugin class.
         */
        private var initialized = false

        /**
         * Created once when the companion is initialized, so every instance logs the same id.
         */
        val uuid: UUID = UUID.randomUUID()
    }
}
