/*
 * Tests the tj payments plug-in directly by sending encoded method calls on its channel and
 * answering, through Robolectric shadows, the activities, services and broadcasts it waits on.
 * call dispatches a call and returns a reader for the reply, because a reply often arrives only
 * after answer has delivered an activity result. Every test must answer each activity the plug-in
 * starts before it can expect that call's reply.
 */
package cloud.soltatix.payments.tj

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import cloud.soltatix.pos.MainActivity
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * The plug-in is registered on the app's engine before any call is made.
     */
    private val activity = controller.get().also { it.flutterEngine.plugins.add(Plugin()) }

    @After
    fun close() = controller.close()

    /** Calls the TJ channel as Dart does; the reply ("-> value", "error code: message details") or null while none came. */
    private fun call(method: String, json: String? = null): () -> String? {
        var reply: String? = null
        // When arguments are given, they are a single json string under the key json.
        val arguments = json?.let { mapOf("json" to it) }
        activity.flutterEngine.dartExecutor.dispatchMessageFromDart("cloud.soltatix/payments/tj/methods",
            StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, arguments))) {
            reply = try {
                "-> " + StandardMethodCodec.INSTANCE.decodeEnvelope(it!!)
            } catch (e: FlutterException) {
                "error ${e.code}: ${e.message} ${e.details}"
            }
        }
        // Running the main looper lets the plug-in handle the call now. A reply that waits on an
        // activity result stays null.
        shadowOf(activity.mainLooper).idle()
        // A reader is returned instead of the value, so the test can look again after answering.
        return { reply }
    }

    /** TJ Pay answers the activity that the plug-in started last. */
    private fun answer(action: String, resultCode: Int, data: Intent?) {
        // Takes the next recorded start from the shadow, so each start is answered once. Its
        // action is checked before the result is delivered to it.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
    }

    /**
     * Registers only the package name, which is enough for the plug-in to stop reporting TJ Pay as
     * missing.
     */
    private fun installTjPay() = shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = Plugin.TJ_PACKAGE_NAME })

    @Test
    fun initPreparesOnTheReadyBroadcastAndRunsAPayment() {
        installTjPay()
        val init = call("tj_init")
        answer("za.co.transactionjunction.tjpay.android.INIT_SERVICE", Activity.RESULT_OK, null)
        assertEquals("-> {json={}}", init())
        // A second init is answered at once, with no activity result to wait for.
        assertEquals("-> {json={}}", call("tj_init")())

        val prepare = call("prepare_for_transaction", """{"origin":"cloud.soltatix.tpos"}""")
        // Preparing starts the at-POS service with the origin as its package extra. The reply
        // stays null until the ready broadcast arrives and the looper runs.
        val service = shadowOf(activity).nextStartedService
        assertEquals("za.co.transactionjunction.tjpay.android/.JunctionAtPosService", service.component!!.flattenToShortString())
        assertEquals("cloud.soltatix.tpos", service.getStringExtra("package"))
        assertNull(prepare())
        activity.sendBroadcast(Intent("za.co.transactionjunction.tjpay.android.STATUS_READY_FOR_TRANSACTION"))
        shadowOf(activity.mainLooper).idle()
        assertEquals("-> {json={}}", prepare())

        val run = call("action_run")
        // The successful flag is read from the boolean extra named Payment Successful.
        answer(Intent.ACTION_RUN, Activity.RESULT_OK, Intent().putExtra("Payment Successful", true))
        assertEquals("""-> {json={"successful":true}}""", run())
    }

    @Test
    fun answersErrorsWhenTjPayIsMissingFailsOrSendsNoData() {
        // Without the package, init fails at once. Its details are cut at " java" so only the code
        // and message are compared.
        assertEquals("error TJ_ERROR: TJ Pay is not installed", call("tj_init")()!!.substringBefore(" java"))
        installTjPay()
        val init = call("tj_init")
        answer("za.co.transactionjunction.tjpay.android.INIT_SERVICE", Activity.RESULT_CANCELED, null)
        assertEquals("error 2001: TJ Pay returned 0 null", init())
        // A successful init is made before the runs below; its reply is not checked.
        call("tj_init")
        answer("za.co.transactionjunction.tjpay.android.INIT_SERVICE", Activity.RESULT_OK, null)

        val run = call("action_run")
        answer(Intent.ACTION_RUN, Activity.RESULT_OK, null)
        // An OK result with no intent gives error 2003 with empty json details, while an intent
        // that lacks the extra counts as unsuccessful.
        assertEquals("error 2003: No data received from TJ PAY {json={}}", run())
        val noExtras = call("action_run")
        answer(Intent.ACTION_RUN, Activity.RESULT_OK, Intent())
        assertEquals("""-> {json={"successful":false}}""", noExtras())
    }
}
