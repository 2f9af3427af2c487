/*
 * Calls the yoco channel on the app's engine directly and checks the SDK state the calls leave
 * behind. init marks the SDK's setup as complete, configure puts the secret and the environment
 * into the SDK's Koin graph, and a second init is answered by the plug-in without reaching the
 * SDK. Each reply is read straight after the main looper is idled.
 */
package cloud.soltatix.payments.yoco

import cloud.soltatix.pos.MainActivity
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.shared.domain.core.GetAppSecretUseCase
import com.melvavik.shared.prefs.PreferenceStorage
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun close() {
        // The Koin context and the SDK's setup flag are process-wide, so they are reset after the
        // activity closes to let the next test's init start fresh.
        controller.close()
        stopKoin()
        YocoSDK.onoSDKSetupComplete = false
    }

    /** Calls the yoco channel as Dart does (the payments plug-in is registered by the app) and returns the reply. */
    private fun call(method: String, arguments: Map<String, Any>): String? {
        var reply: String? = null
        activity.flutterEngine.dartExecutor.dispatchMessageFromDart("cloud.soltatix/payments/yoco/methods",
            StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, arguments))) {
            reply = try {
                "-> " + StandardMethodCodec.INSTANCE.decodeEnvelope(it!!)
            } catch (e: FlutterException) {
                "error ${e.code}: ${e.message}"
            }
        }
        shadowOf(activity.mainLooper).idle()
        // The reply is null if the plug-in has not answered by the time the looper is idle.
        return reply
    }

    @Test
    fun initThenConfigureSetUpTheSdkOnce() {
        assertEquals("-> {json={}}", call("yoco_init", mapOf("locale" to "en")))
        assertTrue(YocoSDK.onoSDKSetupComplete)

        assertEquals("-> {json={}}", call("yoco_configure", mapOf("json" to """{"secret":"s3cret","loggingEnabled":false}""")))
        val koin = YocoSDK.koinService.getKoin()
        assertEquals("s3cret", koin.get<GetAppSecretUseCase>().executeNow(Unit).data)
        // A configure call that gives no environment leaves the SDK on PRODUCTION.
        assertEquals("PRODUCTION", koin.get<PreferenceStorage>().environment)

        // the plug-in answers a repeated init itself; the SDK refuses a second initialise
        assertEquals("-> {json={}}", call("yoco_init", mapOf("locale" to "en")))
        assertThrows(IllegalArgumentException::class.java) { YocoSDK.initialise(activity, "en") }
    }

    @Test
    fun aConfigureWithoutItsJsonIsAnError() {
        call("yoco_init", mapOf("locale" to "en"))
        // A missing json key gives YOCO_ERROR even when other arguments are present.
        assertEquals("error YOCO_ERROR: Configuration error - missing argument json", call("yoco_configure", mapOf("secret" to "s3cret")))
    }
}
