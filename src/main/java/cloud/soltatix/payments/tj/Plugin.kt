/*
 * Bridges Flutter method calls to an external payment app through Android intents, and answers
 * each call with a map whose single "json" entry holds a serialized response model. Only one
 * Flutter reply is pending at a time, kept in intentResult. A new call fails the previous pending
 * one before taking its place. Init and submit launch activities and are answered in
 * onActivityResult by request code; prepare starts a service and is answered when the receiver
 * registered at engine attach calls onDataReceived. Engine attach must come first because the
 * channels, context and receiver are lateinit, and calls fail while no activity is attached.
 */
package cloud.soltatix.payments.tj

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import cloud.soltatix.payments.AppPackageInfo
import cloud.soltatix.payments.ChannelDefinitions
import cloud.soltatix.payments.json
import cloud.soltatix.payments.tj.models.TjEmptyResponse
import cloud.soltatix.payments.tj.models.TjPaymentRequest
import cloud.soltatix.payments.tj.models.TjPaymentResponse
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject
import timber.log.Timber

/**
 * Acts as engine plugin, method handler, activity-result listener and BroadcastCallback at once,
 * so all four paths share the same pending-reply state below.
 */
class Plugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener, BroadcastCallback {
    private lateinit var channel: MethodChannel
    private lateinit var eventChannel: EventChannel
    private lateinit var applicationContext: Context
    /**
     * Created and registered in onAttachedToEngine with this plugin as its callback, and
     * unregistered in onDetachedFromEngine.
     */
    private lateinit var tjBroadcastReceiver: BroadcastReceiverHandler

    private var activity: FlutterActivity? = null
    private var activityPluginBinding: ActivityPluginBinding? = null

    /**
     * Set just before each launch and never cleared, so it holds the last launched code; only
     * onDataReceived reads it.
     */
    private var currentIntentRequestCode: Int? = null
    /**
     * Set only by a RESULT_OK for INIT and kept for the life of this instance, so later tj_init
     * calls reply at once.
     */
    private var initialized = false
    /**
     * Every path that answers this reply also sets it to null, so each Flutter call gets at most
     * one answer.
     */
    private var intentResult: MethodChannel.Result? = null

    companion object {
        private const val TAG = "PAYMENT_TJ"
        /**
         * Used both as startActivityForResult codes and to route onActivityResult; PREPARE starts
         * a service, so no activity result carries it.
         */
        const val INIT = 2001
        const val PREPARE = 2002
        const val SUBMIT = 2003
        const val TJ_PACKAGE_NAME = "za.co.transactionjunction.tjpay.android"
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, ChannelDefinitions.Tj.Methods)
        eventChannel = EventChannel(binding.binaryMessenger, ChannelDefinitions.Tj.Events)
        applicationContext = binding.applicationContext

        channel.setMethodCallHandler(this)
        registerReceivers()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        unregisterReceivers()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The cast throws ClassCastException if the host activity is not a FlutterActivity.
        activity = binding.activity as FlutterActivity
        activityPluginBinding = binding
        binding.addActivityResultListener(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            println("TJ: onAttachedToActivity, $activity, activity type: ${binding.activity.javaClass.typeName}")
        } else {
            println("TJ: onAttachedToActivity, $activity")
        }
    }

    override fun onDetachedFromActivity() {
        activity = null
        activityPluginBinding?.removeActivityResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Config changes reuse the full detach and attach, so the listener is removed and then
        // re-added on the new binding.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDataReceived() {
        // The broadcast answers only a pending prepare; while init or submit is pending it is
        // ignored, leaving onActivityResult to answer.
        if (intentResult != null && currentIntentRequestCode != null) {
            if (currentIntentRequestCode == PREPARE) {
                val response = TjEmptyResponse()

                intentResult?.success(mapOf("json" to Json.encodeToString(response)))
                intentResult = null
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Timber.tag(TAG).w("onMethodCall: ${call.method}")

        // Returns before the try, so a pending reply from an earlier call is left in place.
        if (activity == null) {
            result.error("TJ_ERROR", "No activity attached", null)
            return
        }

        try {
            activity?.let {
                // This check runs before the pending reply is replaced, so a missing app fails
                // only this call and the catch leaves any earlier pending reply alone.
                val packageInfo = AppPackageInfo.fromPackageName(
                    TJ_PACKAGE_NAME,
                    it.packageManager,
                    TJ_PACKAGE_NAME
                )

                if (!packageInfo.isInstalled()) {
                    throw Exception("TJ Pay is not installed")
                }

                Timber.tag(TAG).w("SET INTENT")
                // The older caller gets an error rather than waiting forever for an answer that
                // will now go to the new call.
                intentResult?.error("TJ_ERROR", "Superseded by a new request", null)
                intentResult = result

                when (call.method) {
                    "tj_init" -> {
                        // The app is not launched again: a second tj_init after a successful one
                        // gets an empty response straight away.
                        if (initialized) {
                            val response = TjEmptyResponse()

                            result.success(mapOf("json" to Json.encodeToString(response)))
                            intentResult = null
                            return
                        }

                        val intent = Intent("za.co.transactionjunction.tjpay.android.INIT_SERVICE").apply {
                            setClassName(TJ_PACKAGE_NAME, "za.co.transactionjunction.tjpay.android.MainActivity")
                        }

                        currentIntentRequestCode = INIT
                        activity?.startActivityForResult(intent, INIT)
                    }
                    "prepare_for_transaction" -> {
                        // A decode failure throws into the catch, and since this call already owns
                        // intentResult, the slot is cleared there.
                        val request = Json.decodeFromString<TjPaymentRequest>(
                            call.json
                        )

                        val intent = Intent("za.co.transactionjunction.tjpay.android.PREPARE_FOR_TRANSACTION").apply {
                            setClassName(TJ_PACKAGE_NAME, "za.co.transactionjunction.tjpay.android.JunctionAtPosService")
                            // These extras name the receiver class and the package taken from
                            // request.origin, which the service uses to address its status
                            // broadcast.
                            putExtra("class", "cloud.soltatix.payments.tj.BroadcastReceiverHandler")
                            putExtra("package", request.origin)
                        }

                        currentIntentRequestCode = PREPARE
                        // A started service returns no result, so the reply waits for the status
                        // broadcast that reaches onDataReceived.
                        activity?.startService(intent)
                    }
                    "action_run" -> {
                        val intent = Intent(Intent.ACTION_RUN).apply {
                            setClassName(TJ_PACKAGE_NAME, "za.co.transactionjunction.tjpay.android.MainActivity")

                            addCategory(Intent.CATEGORY_DEFAULT)
                            // These flags bring an existing instance of the activity to the front
                            // and clear activities above it.
                            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }

                        currentIntentRequestCode = SUBMIT
                        activity?.startActivityForResult(intent, SUBMIT)
                    }
                    else -> {
                        Timber.tag(TAG).w("Unknown method called: ${call.method}")
                        // Cleared before notImplemented so an unsupported call does not occupy the
                        // pending slot.
                        intentResult = null
                        result.notImplemented()
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)

            // The identity check clears the slot only when this call took it; an exception thrown
            // before the hand-over leaves the earlier pending reply intact.
            if (intentResult === result) {
                intentResult = null
            }
            result.error("TJ_ERROR", e.message, e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Timber.tag(TAG).v("TJ: onActivityResult: $requestCode, $resultCode, ${data?.action}, ${data?.extras}")

        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    INIT -> {
                        initialized = true
                        val response = TjEmptyResponse()

                        intentResult?.success(mapOf("json" to Json.encodeToString(response)))
                        intentResult = null
                    }
                    SUBMIT -> {
                        Timber.tag(TAG).v("SUBMIT INTENT: ${data?.extras}")

                        data?.let { intent ->
                            val resultJson = JSONObject()

                            // Extras are flattened into JSON, with "Payment Successful" read as a
                            // boolean under "success" and every other key read as a string; for
                            // example, extras {"Payment Successful": true} give
                            // TjPaymentResponse(true).
                            intent.extras?.keySet()?.forEach { key ->
                                if (key == "Payment Successful") {
                                    resultJson.put("success", intent.extras!!.getBoolean(key))
                                } else {
                                    resultJson.put(key, intent.extras!!.getString(key))
                                }
                            }

                            Timber.tag(TAG).v("Intent Result: $resultJson")

                            intentResult?.let {
                                val paymentResult = TjPaymentResponse(
                                    resultJson.opt("success") as? Boolean ?: false
                                )

                                it.success(mapOf("json" to Json.encodeToString(paymentResult)))
                            }
                            intentResult = null
                        } ?: run {
                            // With no result Intent at all, the error code is the request code as
                            // text, "2003", and the details carry an empty response.
                            intentResult?.error(
                                requestCode.toString(),
                                "No data received from TJ PAY",
                                mapOf("json" to Json.encodeToString(TjEmptyResponse()))
                            )

                            intentResult = null
                        }
                    }
                    else -> {
                        // Codes other than INIT and SUBMIT leave intentResult untouched, so a
                        // pending call keeps waiting.
                        Timber.tag(TAG).w("Unknown Activity Result called: $requestCode")
                    }
                }
            }
            else -> if (requestCode == INIT || requestCode == SUBMIT) {
                intentResult?.error(requestCode.toString(), "TJ Pay returned $resultCode", null)
                intentResult = null
            }
        }
        // True is returned for every request code, whether or not it was handled above.
        return true
    }

    private fun registerReceivers() {
        // The receiver listens only for the ready-for-transaction status action that answers a
        // prepare request.
        val callbackFilter = IntentFilter("za.co.transactionjunction.tjpay.android.STATUS_READY_FOR_TRANSACTION")

        tjBroadcastReceiver = BroadcastReceiverHandler(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The status broadcast comes from the TJ Pay app, so the receiver has to be exported
            ContextCompat.registerReceiver(applicationContext, tjBroadcastReceiver, callbackFilter, ContextCompat.RECEIVER_EXPORTED)
        } else {
            Timber.tag(TAG).w("REGISTER_RECEIVER")
            // Before API 33 no export flag is passed, and this overload leaves the receiver
            // exported.
            applicationContext.registerReceiver(tjBroadcastReceiver, callbackFilter)
        }
    }

    private fun unregisterReceivers() {
        // This must follow the registration made in onAttachedToEngine: the lateinit field is
        // unset without it, and unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        applicationContext.unregisterReceiver(tjBroadcastReceiver)
    }
}
