/*
 * Bridges the Flutter MethodChannel "payments" to external Android payment apps by launching them
 * with startActivityForResult and relaying what they return. onMethodCall checks the common
 * gateway, package and intent arguments, builds an AppPackageInfo, and hands off to
 * processThumbzup or processPhos, which check the per-method arguments and call a perform* or
 * start* builder that packs the request into an Intent. The Result of the latest call is kept in
 * the shared result field and answered later in onActivityResult, which picks its parsing path by
 * request code and turns the returned extras into a HashMap<String, String?> for Dart.
 * onAttachedToEngine must run before any call, and an activity must be attached, because launches
 * and the result listener both go through it. Every lifecycle callback is also forwarded to the
 * two nested Plugin instances.
 */
package cloud.soltatix.payments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cloud.soltatix.payments.yoco.Plugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import java.util.HashMap
import timber.log.Timber

/** PaymentsPlugin */
class PaymentsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener{
    /// Activity Methods ---------

    private var activity: Activity? = null
    /**
     * Kept because onDetachedFromActivity receives no binding, and removeActivityResultListener
     * has to be called on the same binding the listener was added to. It is not cleared on detach,
     * so it still points at the last binding.
     */
    private var activityPluginBinding: ActivityPluginBinding? = null
    // The MethodChannel that will the communication between Flutter and native Android
    private lateinit var result: Result
    /**
     * Created in onAttachedToEngine, and onDetachedFromEngine reads it, so the engine attach must
     * come first or the lateinit access throws.
     */
    private lateinit var channel: MethodChannel
    /**
     * Each request code must be distinct from the others, because onActivityResult uses only the
     * code to decide how to parse a returned Intent.
     */
    private val thumbzupAuthRequestCode: Int = 13970
    /**
     * Also used by performThumbzupGetTrx, so TX_SEARCH replies are parsed by the same branch and
     * handler as SALE replies.
     */
    private val thumbzupPaymentRequestCode: Int = 6464
    private val thumbzupRefundRequestCode: Int = 8834
    /**
     * Handled in the same onActivityResult branch as thumbzupPaymentRequestCode.
     */
    private val thumbzupLastTrxRequestCode: Int = 37751
    /**
     * The only code whose reply is read from plain Intent extras rather than a nested response
     * Bundle.
     */
    private val phosPaymentRequestCode: Int = 324
    /**
     * Receives only the lifecycle forwarding below. onMethodCall in this class never routes a call
     * to it.
     */
    private val yoco = Plugin();
    /**
     * Written fully qualified because both nested classes are named Plugin and only the one in the
     * yoco package is imported.
     */
    private val tj = cloud.soltatix.payments.tj.Plugin();

    /**
     * Runs once per plugin instance. Debug builds plant a DebugTree so that Timber calls reach
     * logcat. Release builds plant no tree here.
     */
    init {
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
        } else {
            Timber.i("Logging disabled in release")
        }
    }

    /**
     * Stores the activity for launches and the binding for later removal. It registers this object
     * as the result listener, then forwards the binding to both nested plugins.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityPluginBinding = binding
        // Without this registration, onActivityResult is never called and no launched payment
        // app's reply reaches Dart.
        activityPluginBinding!!.addActivityResultListener(this)

        yoco.onAttachedToActivity(binding);
        tj.onAttachedToActivity(binding);
    }

    /**
     * After activity is nulled, onMethodCall answers NO_ACTIVITY. The listener is removed through
     * the stored binding so that a later re-attach does not add a second registration.
     */
    override fun onDetachedFromActivity() {
        activity = null
        activityPluginBinding?.removeActivityResultListener(this)

        yoco.onDetachedFromActivity();
        tj.onDetachedFromActivity();
    }

    /**
     * A configuration change reuses the full attach path, so the new activity is stored and the
     * listener is registered on the new binding.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding);
    }

    /**
     * Runs the same teardown as a permanent detach. The matching reattach then restores
     * everything.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }


    /// Flutter Engine Methods ------------
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name must match the Dart side exactly, or no calls reach onMethodCall.
        channel = MethodChannel(binding.binaryMessenger, "payments")
        channel.setMethodCallHandler(this)


        // Both nested plugins receive the same engine binding after this channel's handler is set.
        yoco.onAttachedToEngine(binding);
        tj.onAttachedToEngine(binding);
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Unregisters the handler so that no further calls arrive. The channel field itself keeps
        // its instance.
        channel.setMethodCallHandler(null)

        yoco.onDetachedFromEngine(binding);
        tj.onDetachedFromEngine(binding);
    }

    /**
     * Checks _gatewayId, _packageName and _intentName in that order and replies PARAMS_ERROR for
     * the first one that is null or empty. It then requires an attached activity and dispatches on
     * the gateway id. Launch methods reply later through onActivityResult, not here. Any exception
     * thrown during this work becomes ON_METHOD_CALL_ERROR, with the exception passed as the error
     * details.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            // Stored before validation, so even a call that fails its argument checks replaces the
            // Result that a pending launch would have answered.
            this.result = result
            // Get the gatewayId
            val gatewayId = call.argument<String>("_gatewayId")
            // isNullOrEmpty rejects both an absent key and "", so {"_gatewayId": ""} fails the
            // same way as a call with no _gatewayId.
            if (gatewayId.isNullOrEmpty()) {
                result.error("PARAMS_ERROR", "Please provide a Gateway ID.", null)
                return
            }
            // Get the packageName
            val packageName = call.argument<String>("_packageName")
            if (packageName.isNullOrEmpty()) {
                result.error("PARAMS_ERROR", "Please provide a Package Name.", null)
                return
            }
            // Get the intentName
            val intentName = call.argument<String>("_intentName")
            if (intentName.isNullOrEmpty()) {
                result.error("PARAMS_ERROR", "Please provide a Intent Name.", null)
                return
            }

            if (activity != null) {
                val packageManager = activity!!.packageManager
                // Built from the validated package and intent names. The branches below rely on
                // its isInstalled() and, inside processThumbzup, on its supportsNoAuth and
                // supportsGetLastTransactionWithTransactionUuid flags.
                val appPackageInfo = AppPackageInfo.fromPackageName(packageName, packageManager, intentName)

                // Exact string match on the gateway id. The method name is checked only inside
                // processThumbzup or processPhos, so a valid gateway paired with the other
                // gateway's method name ends in notImplemented there.
                when (gatewayId) {
                    "thumbzup" -> {
                        if (appPackageInfo.isInstalled()) {
                            processThumbzup(appPackageInfo, call, result)
                        } else {
                            result.error("APK_ERROR", "Thumbzup Apk is not installed.", null)
                        }
                    }
                    "phos" -> {
                        if (appPackageInfo.isInstalled()) {
                            processPhos(appPackageInfo, call, result)
                        } else {
                            result.error("APK_ERROR", "PHOS Apk is not installed.", null)
                        }
                    }
                    else -> {
                        // Any gateway id other than the two handled above is reported as not
                        // implemented rather than as a parameter error.
                        result.notImplemented()
                    }
                }
            } else {
                result.error("NO_ACTIVITY", "No activity is attached.", null)
            }
        } catch (ex: Exception) {
            // Also catches failures from startPHOSPaymentProcess, which has no try block of its
            // own.
            result.error("ON_METHOD_CALL_ERROR", "An unknown error occurred.", ex)
        }
    }

    /**
     * Each method name checks its own arguments in a fixed order and replies PARAMS_ERROR at the
     * first failure, so at most one error is reported per call. Some string arguments are rejected
     * only when null, not when empty: for example, _transactionId = "" passes while _merchantId =
     * "" fails. On success, a launch is started and the reply comes later in onActivityResult.
     */
    private fun processThumbzup(appPackageInfo: AppPackageInfo, call: MethodCall, result: Result) {
        when (call.method) {
            "processRefund_thumbzup" -> {
                // Get the merchantID
                val merchantId = call.argument<String>("_merchantId")
                if (merchantId.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant Id.", null)
                    return
                }
                // Get the applicationKey
                val applicationKey = call.argument<String>("_applicationKey")
                if (applicationKey.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide an Application Key.", null)
                    return
                }
                // Get the merchantUserName
                val merchantUserName = call.argument<String>("_merchantUserName")
                if (merchantUserName.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant UserName.", null)
                    return
                }
                // Get the originalTransactionUuid
                val originalTransactionUuid = call.argument<String>("_originalTransactionUuid")
                if (originalTransactionUuid.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide an Original Transaction Uuid.", null)
                    return
                }
                // Get the authToken
                val authToken = call.argument<String>("_authToken")
                if (authToken.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Auth Token.", null)
                    return
                }
                // Get the amount
                val amount = call.argument<Int>("_amount")
                if (amount == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Amount.", null)
                    return
                }
                // Get the externalTransactionGUID
                val externalTransactionGuid = call.argument<String>("_externalTransactionGUID")
                // Only null is rejected here, so an empty GUID is forwarded to the refund.
                if (externalTransactionGuid == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Transaction RefNo.", null)
                    return
                }

                // The whole AppPackageInfo is passed, not just its names, because
                // performThumbzupRefund also reads supportsNoAuth from it.
                performThumbzupRefund(merchantId, applicationKey, merchantUserName, authToken, originalTransactionUuid, amount, externalTransactionGuid, appPackageInfo)
            }
            "processPayment_thumbzup" -> {
                // Get the merchantID
                val merchantId = call.argument<String>("_merchantId")
                if (merchantId.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant Id.", null)
                    return
                }
                // Get the applicationKey
                val applicationKey = call.argument<String>("_applicationKey")
                if (applicationKey.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide an Application Key.", null)
                    return
                }
                // Get the merchantUserName
                val merchantUserName = call.argument<String>("_merchantUserName")
                if (merchantUserName.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant UserName.", null)
                    return
                }
                // Get the authToken
                val authToken = call.argument<String>("_authToken")
                if (authToken.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Auth Token.", null)
                    return
                }
                // Get the amount
                val amount = call.argument<Int>("_amount")
                if (amount == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Amount.", null)
                    return
                }
                // Get the transactionUuid
                val transactionUuid = call.argument<String>("_transactionUuid")
                if (transactionUuid == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Transaction Uuid.", null)
                    return
                }
                // Get the transactionId
                val transactionId = call.argument<String>("_transactionId")
                if (transactionId == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Transaction ID.", null)
                    return
                }
                // The Dart-side _transactionId and _transactionUuid end up in the bundle as
                // transactionDescription and externalTransactionGUID.
                performThumbzupPayment(
                    merchantId, applicationKey, merchantUserName, authToken,
                    amount, transactionUuid, transactionId,
                    appPackageInfo.packageName, appPackageInfo.intentName
                )
            }
            "processGetLastTransaction_thumbzup" -> {
                // Get the merchantID
                val merchantId = call.argument<String>("_merchantId")
                if (merchantId.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant Id.", null)
                    return
                }
                // Get the applicationKey
                val applicationKey = call.argument<String>("_applicationKey")
                if (applicationKey.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide an Application Key.", null)
                    return
                }
                // Get the merchantUserName
                val merchantUserName = call.argument<String>("_merchantUserName")
                if (merchantUserName.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant UserName.", null)
                    return
                }
                // Get the amount
                val amount = call.argument<Int>("_amount")
                if (amount == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Amount.", null)
                    return
                }
                // Get the transactionUuid
                val transactionUuid = call.argument<String>("_transactionUuid")
                if (transactionUuid == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Transaction Uuid.", null)
                    return
                }
                // Get the transactionId
                val transactionId = call.argument<String>("_transactionId")
                if (transactionId == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Transaction ID.", null)
                    return
                }
                // Get the authToken
                val authToken = call.argument<String>("_authToken")
                if (authToken.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Auth Token.", null)
                    return
                }

                // When the flag is true, a LASTTRANSACTION launch carries transactionUuid and uses
                // thumbzupLastTrxRequestCode. Otherwise it falls back to a TX_SEARCH by
                // transactionId under the payment request code. In that case the transactionUuid
                // checked above is not sent.
                if (appPackageInfo.supportsGetLastTransactionWithTransactionUuid) {
                    performThumbzupGetLastTransaction(
                        merchantId, applicationKey, merchantUserName, amount, transactionUuid,
                        transactionId, authToken, appPackageInfo.packageName, appPackageInfo.intentName
                    )
                } else {
                    performThumbzupGetTrx(
                        merchantId, applicationKey, merchantUserName, amount, transactionId,
                        authToken, appPackageInfo.packageName, appPackageInfo.intentName
                    )
                }
            }
            "authenticate_thumbzup" -> {
                // Get the merchantID
                val merchantId = call.argument<String>("_merchantId")
                // All five arguments are required, even though each launch path below sends only
                // some of them: the no-auth path drops merchantUserName, and the other path drops
                // accessKey and secretKey.
                if (merchantId.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant Id.", null)
                    return
                }
                // Get the applicationKey
                val applicationKey = call.argument<String>("_applicationKey")
                if (applicationKey.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide an Application Key.", null)
                    return
                }
                // Get the merchantUserName
                val merchantUserName = call.argument<String>("_merchantUserName")
                if (merchantUserName.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant UserName.", null)
                    return
                }
                // Get the accessKey
                val accessKey = call.argument<String>("_accessKey")
                if (accessKey.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Access Key.", null)
                    return
                }
                // Get the secretKey
                val secretKey = call.argument<String>("_secretKey")
                if (secretKey.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Secret Key.", null)
                    return
                }

                // Picks RETAIL_AUTH with access and secret keys when the installed app reports
                // supportsNoAuth. Otherwise it picks AUTH with merchantUserName. Both replies
                // arrive under thumbzupAuthRequestCode.
                if (appPackageInfo.supportsNoAuth) {
                    performThumbzupNoAuth(merchantId, applicationKey, accessKey, secretKey, appPackageInfo.packageName, appPackageInfo.intentName)
                } else {
                    performThumbzupAuth(merchantId, applicationKey, merchantUserName, appPackageInfo.packageName, appPackageInfo.intentName)
                }
            }
            "processQueryTransaction_thumbzup" -> {
                // Get the merchantID
                val merchantId = call.argument<String>("_merchantId")
                if (merchantId.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant Id.", null)
                    return
                }
                // Get the applicationKey
                val applicationKey = call.argument<String>("_applicationKey")
                if (applicationKey.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide an Application Key.", null)
                    return
                }
                // Get the merchantUserName
                val merchantUserName = call.argument<String>("_merchantUserName")
                if (merchantUserName.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Merchant UserName.", null)
                    return
                }
                // Get the amount
                val amount = call.argument<Int>("_amount")
                if (amount == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Amount.", null)
                    return
                }
                // Get the transactionId
                val transactionId = call.argument<String>("_transactionId")
                if (transactionId == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Transaction ID.", null)
                    return
                }
                // Get the authToken
                val authToken = call.argument<String>("_authToken")
                if (authToken.isNullOrEmpty()) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Auth Token.", null)
                    return
                }

                // Always a TX_SEARCH, whatever the app's flags, so the reply is parsed by
                // handleThumbzupPaymentResult like a sale.
                performThumbzupGetTrx(
                    merchantId, applicationKey, merchantUserName, amount, transactionId,
                    authToken, appPackageInfo.packageName, appPackageInfo.intentName
                )
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Only one method name is handled. Any other method name, even with the "phos" gateway, is
     * answered with notImplemented.
     */
    private fun processPhos(appPackageInfo: AppPackageInfo, call: MethodCall, result: Result) {
        when (call.method) {
            "processPayment_phos" -> {
                // Get the amount
                val paymentAmount = call.argument<Double>("_amount")
                if (paymentAmount == null) {
                    result.error("PARAMS_ERROR", "Please provide a Valid Amount.", null)
                    return
                }
                // Passed on as text from Double.toString, so 12.5 becomes "12.5" and 10.0 becomes
                // "10.0".
                startPHOSPaymentProcess(appPackageInfo, paymentAmount.toString())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Names the target component explicitly from the package and class names, puts every field in
     * a nested Bundle under "thumbzupBundle", and launches with the auth request code. If starting
     * fails, for example with ActivityNotFoundException when the class is absent, the stored
     * result gets AUTH_INTENT_ERROR right away, and no activity reply follows.
     */
    private fun performThumbzupAuth(merchantId: String, applicationKey: String, merchantUserName: String,
                                    packageName: String, intentName: String) {
        try {
            val intent = Intent()
            // intentName is used as a class name here, whereas startPHOSPaymentProcess uses it as
            // an action.
            intent.setClassName(packageName, intentName)
            val bundle = Bundle()
            bundle.putString("launchType", "AUTH")
            bundle.putString("applicationKey", applicationKey)
            bundle.putString("merchantID", merchantId)
            bundle.putString("merchantUsername", merchantUserName)
            intent.putExtra("thumbzupBundle", bundle)

            activity?.startActivityForResult(intent, thumbzupAuthRequestCode)
        } catch (ex: Exception) {
            result.error("AUTH_INTENT_ERROR", "An unknown error occurred while attempting to start the Thumbzup Intent.", null)
        }
    }

    /**
     * Differs from performThumbzupAuth only in its launchType and in sending accessKey and
     * secretKey instead of merchantUsername. It shares the same request code, so onActivityResult
     * parses both replies identically.
     */
    private fun performThumbzupNoAuth(merchantId: String, applicationKey: String, accessKey: String, secretKey: String,
                                      packageName: String, intentName: String) {
        try {
            val intent = Intent()
            intent.setClassName(packageName, intentName)
            val bundle = Bundle()
            bundle.putString("launchType", "RETAIL_AUTH")
            bundle.putString("applicationKey", applicationKey)
            bundle.putString("merchantID", merchantId)
            bundle.putString("accessKey", accessKey)
            bundle.putString("secretKey", secretKey)
            intent.putExtra("thumbzupBundle", bundle)

            activity?.startActivityForResult(intent, thumbzupAuthRequestCode)
        } catch (ex: Exception) {
            result.error("AUTH_INTENT_ERROR", "An unknown error occurred while attempting to start the Thumbzup Intent.", null)
        }
    }

    /**
     * Sends a SALE with receipt and status-screen flags turned off. Argument names map onto
     * different bundle keys: transactionId is sent as transactionDescription and transactionUuid
     * as externalTransactionGUID.
     */
    private fun performThumbzupPayment(
        merchantId: String,
        applicationKey: String,
        merchantUserName: String,

        authToken: String,

        paymentAmount: Int,
        transactionUuid: String,
        transactionId: String,

        packageName: String,
        intentName: String
    ) {
        try {
            val intent = Intent()
            intent.setClassName(packageName, intentName)
            val bundle = Bundle()
            bundle.putString("launchType", "SALE")
            bundle.putString("applicationKey", applicationKey)
            bundle.putString("merchantID", merchantId)
            bundle.putString("merchantUsername", merchantUserName)
            bundle.putString("authenticationKey", authToken)
            // The Int is widened to Long because the key is read back with getLong in the result
            // handlers. For example, 1500 is sent as 1500L and comes back as "1500".
            bundle.putLong("transactionAmount", paymentAmount.toLong())
            bundle.putBoolean("isReceiptRequired", false)
            bundle.putString("transactionDescription", transactionId)
            bundle.putString("externalTransactionGUID", transactionUuid)
            bundle.putBoolean("alwaysShowTransactionStatusScreen", false)
            intent.putExtra("thumbzupBundle", bundle)

            activity?.startActivityForResult(intent, thumbzupPaymentRequestCode)
        } catch (ex: Exception) {
            result.error("PAYMENT_INTENT_ERROR", "An unknown error occurred while attempting to start the Thumbzup Intent.", null)
        }
    }

    /**
     * Builds a REFUND that refers to the original sale by originalTransactionUuid and uses the
     * refund request code, so the reply goes through handleThumbzupRefundResult.
     */
    private fun performThumbzupRefund(
        merchantId: String,
        applicationKey: String,
        merchantUserName: String,

        authToken: String,
        originalTransactionUuid: String,

        amount: Int,
        externalTransactionGUID: String,

        thumbzupAPK: AppPackageInfo
    ) {
        try {
            val intent = Intent()
            // Unlike the other builders, this one takes the package and class names from the
            // AppPackageInfo object itself.
            intent.setClassName(thumbzupAPK.packageName, thumbzupAPK.intentName)
            val bundle = Bundle()
            bundle.putString("launchType", "REFUND")
            bundle.putString("applicationKey", applicationKey)
            bundle.putString("merchantID", merchantId)
            // merchantUsername is left out of the refund when supportsNoAuth is true for the
            // installed app. Every other key is always sent.
            if(!thumbzupAPK.supportsNoAuth) {
                bundle.putString("merchantUsername", merchantUserName)
            }
                bundle.putString("authenticationKey", authToken)
                bundle.putString("originalTransactionUuid", originalTransactionUuid)
                bundle.putLong("transactionAmount", amount.toLong())
                bundle.putBoolean("isReceiptRequired", false)
                bundle.putString("externalTransactionGUID", externalTransactionGUID)
                bundle.putBoolean("alwaysShowTransactionStatusScreen", false)
                intent.putExtra("thumbzupBundle", bundle)

                activity?.startActivityForResult(intent, thumbzupRefundRequestCode)
        } catch (ex: Exception) {
            result.error("PAYMENT_INTENT_ERROR", "An unknown error occurred while attempting to start the Thumbzup Intent.", null)
        }
    }

    /**
     * Builds a TX_SEARCH keyed by amount and by transactionId in transactionDescription. It
     * deliberately reuses the payment request code, so its reply is mapped like a sale reply.
     */
    private fun performThumbzupGetTrx(
        merchantId: String, applicationKey: String, merchantUserName: String,
        amount: Int, transactionId: String, authToken: String, packageName: String,
        intentName: String
    ) {
        try {
            val intent = Intent()
            intent.setClassName(packageName, intentName)
            val bundle = Bundle()
            bundle.putString("launchType", "TX_SEARCH")
            bundle.putString("applicationKey", applicationKey)
            bundle.putString("merchantID", merchantId)
            bundle.putString("merchantUsername", merchantUserName)
            bundle.putLong("transactionAmount", amount.toLong())
            bundle.putString("transactionDescription", transactionId)
            bundle.putString("authenticationKey", authToken)
            intent.putExtra("thumbzupBundle", bundle)

            activity?.startActivityForResult(intent, thumbzupPaymentRequestCode)
        } catch (ex: Exception) {
            result.error("PAYMENT_INTENT_ERROR", "An unknown error occurred while attempting to start the Thumbzup Intent.", null)
        }
    }

    /**
     * Sends both transactionUuid and transactionDescription. The separate request code still
     * reaches the same parsing branch as payments.
     */
    private fun performThumbzupGetLastTransaction(
        merchantId: String, applicationKey: String, merchantUserName: String,
        amount: Int, transactionUuid: String, transactionId: String, authToken: String,
        packageName: String, intentName: String
    ) {
        try {
            val intent = Intent()
            intent.setClassName(packageName, intentName)
            val bundle = Bundle()
            bundle.putString("launchType", "LASTTRANSACTION")
            bundle.putString("applicationKey", applicationKey)
            bundle.putString("merchantID", merchantId)
            bundle.putString("merchantUsername", merchantUserName)
            bundle.putLong("transactionAmount", amount.toLong())
            bundle.putString("transactionUuid", transactionUuid)
            bundle.putString("transactionDescription", transactionId)
            bundle.putString("authenticationKey", authToken)
            intent.putExtra("thumbzupBundle", bundle)

            // A failure to start here replies with PAYMENT_INTENT_ERROR, the same code used by the
            // sale, refund and search builders.
            activity?.startActivityForResult(intent, thumbzupLastTrxRequestCode)
        } catch (ex: Exception) {
            result.error("PAYMENT_INTENT_ERROR", "An unknown error occurred while attempting to start the Thumbzup Intent.", null)
        }
    }

    /**
     * Answers an auth reply whose result code is not "00". Each value is read with Bundle.get and
     * then toString, so a missing key becomes the text "null" rather than a null value. The reply
     * is sent as success, so Dart has to inspect resultCode to see the failure.
     */
    private fun handleThumbzupAuthErrorResult(errorBundle: Bundle, resultCode: String) {
        try {
            val responseMap: HashMap<String, String?> = hashMapOf()
            responseMap["resultCode"] = resultCode
            responseMap["errorType"] = errorBundle["errorType"].toString()
            responseMap["message"] = errorBundle["message"].toString()

            result.success(responseMap)
        } catch (ex: Exception) {
            result.error("THUMBZUP_AUTH_RESULT_ERROR", "An unknown error occurred while building the responseMap.", null)
        }
    }

    /**
     * Used for both payment and refund replies with result code "04". isApproved is forced to
     * "false", and, as in the auth handler, an absent key yields "null". The map is sent as
     * success, not as an error.
     */
    private fun handleThumbzupErrorResult(errorBundle: Bundle, resultCode: String) {
        try {
            val responseMap: HashMap<String, String?> = hashMapOf()
            responseMap["isApproved"] = "false"
            responseMap["resultCode"] = resultCode
            responseMap["description"] = errorBundle["description"].toString()
            responseMap["reference"] = errorBundle["reference"].toString()
            responseMap["errorType"] = errorBundle["errorType"].toString()
            responseMap["message"] = errorBundle["message"].toString()

            result.success(responseMap)
        } catch (ex: Exception) {
            result.error("THUMBZUP_PAYMENT_RESULT_ERROR", "An unknown error occurred while building the responseMap.", null)
        }
    }

    /**
     * Copies only the keys present in the bundle, so absent fields are missing from the map rather
     * than null. Strings default to "" when the stored value is null, and Long and Boolean values
     * are turned into text. For example, transactionAmount 2500L becomes "2500" and
     * isReceiptRequired false becomes "false".
     */
    private fun handleThumbzupPaymentResult(responseMap: HashMap<String, String?>, responseBundle: Bundle) {
        try {
            if (responseBundle.containsKey("launchType")) responseMap["launchType"] = responseBundle.getString("launchType", "")
            if (responseBundle.containsKey("isApproved")) responseMap["isApproved"] = responseBundle.getString("isApproved", "")
            if (responseBundle.containsKey("resultCode")) responseMap["resultCode"] = responseBundle.getString("resultCode", "")
            if (responseBundle.containsKey("resultDescription")) responseMap["resultDescription"] = responseBundle.getString("resultDescription", "")
            if (responseBundle.containsKey("authenticationKey")) responseMap["authenticationKey"] = responseBundle.getString("authenticationKey", "")
            if (responseBundle.containsKey("applicationKey")) responseMap["applicationKey"] = responseBundle.getString("applicationKey", "")
            if (responseBundle.containsKey("merchantName")) responseMap["merchantName"] = responseBundle.getString("merchantName", "")
            if (responseBundle.containsKey("customerName")) responseMap["customerName"] = responseBundle.getString("customerName", "")
            if (responseBundle.containsKey("transactionAmount")) responseMap["transactionAmount"] = responseBundle.getLong("transactionAmount").toString()
            if (responseBundle.containsKey("transactionDescription")) responseMap["transactionDescription"] = responseBundle.getString("transactionDescription", "")
            if (responseBundle.containsKey("transactionUuid")) responseMap["transactionUuid"] = responseBundle.getString("transactionUuid", "")
            if (responseBundle.containsKey("cellNumberToSMSReceipt")) responseMap["cellNumberToSMSReceipt"] = responseBundle.getString("cellNumberToSMSReceipt", "")
            if (responseBundle.containsKey("emailAddressToSendReceipt")) responseMap["emailAddressToSendReceipt"] = responseBundle.getString("emailAddressToSendReceipt", "")
            if (responseBundle.containsKey("isReceiptRequired")) responseMap["isReceiptRequired"] = responseBundle.getBoolean("isReceiptRequired").toString()
            if (responseBundle.containsKey("externalTransactionGUID")) responseMap["externalTransactionGUID"] = responseBundle.getString("externalTransactionGUID", "")

            // Receipt data is included only when isReceiptDataAvailable is present and true. If it
            // is true but receiptBundle is absent, the !! below throws and the reply becomes
            // THUMBZUP_PAYMENT_RESULT_ERROR.
            if (responseBundle.containsKey("isReceiptDataAvailable") && responseBundle.getBoolean("isReceiptDataAvailable")) {
                val receiptMap: HashMap<String, String?> = hashMapOf()
                if (responseBundle.containsKey("isReceiptDataAvailable")) {
                    val receiptBundle = responseBundle.getBundle("receiptBundle")
                    // Each non-null receipt value is turned into text, whatever its type. Null
                    // values are skipped, so their keys do not appear.
                    for (bundleKey in receiptBundle!!.keySet()) {
                        val bundleValue = receiptBundle[bundleKey.toString()]
                        if (bundleValue != null) {
                            receiptMap[bundleKey.toString()] = bundleValue.toString()
                        }
                    }
                }
                // The receipt is flattened into a single string via HashMap.toString, for example
                // "{a=1, b=2}". Entry order is not fixed, and the Dart side has to parse this
                // format.
                responseMap["receiptData"] = receiptMap.toString()
            }

            result.success(responseMap)
        } catch (ex: Exception) {
            result.error("THUMBZUP_PAYMENT_RESULT_ERROR", "An unknown error occurred while building the responseMap.", null)
        }
    }

    /**
     * Same mapping as handleThumbzupPaymentResult, but it adds originalTransactionUuid and leaves
     * out customerName and the SMS and email receipt fields. Failures are reported under their own
     * error code.
     */
    private fun handleThumbzupRefundResult(responseMap: HashMap<String, String?>, responseBundle: Bundle) {
        try {
            if (responseBundle.containsKey("launchType")) responseMap["launchType"] = responseBundle.getString("launchType", "")
            if (responseBundle.containsKey("isApproved")) responseMap["isApproved"] = responseBundle.getString("isApproved", "")
            if (responseBundle.containsKey("resultCode")) responseMap["resultCode"] = responseBundle.getString("resultCode", "")
            if (responseBundle.containsKey("resultDescription")) responseMap["resultDescription"] = responseBundle.getString("resultDescription", "")
            if (responseBundle.containsKey("authenticationKey")) responseMap["authenticationKey"] = responseBundle.getString("authenticationKey", "")
            if (responseBundle.containsKey("applicationKey")) responseMap["applicationKey"] = responseBundle.getString("applicationKey", "")
            if (responseBundle.containsKey("merchantName")) responseMap["merchantName"] = responseBundle.getString("merchantName", "")
            if (responseBundle.containsKey("originalTransactionUuid")) responseMap["originalTransactionUuid"] = responseBundle.getString("originalTransactionUuid", "")
            if (responseBundle.containsKey("transactionAmount")) responseMap["transactionAmount"] = responseBundle.getLong("transactionAmount").toString()
            if (responseBundle.containsKey("transactionDescription")) responseMap["transactionDescription"] = responseBundle.getString("transactionDescription", "")
            if (responseBundle.containsKey("transactionUuid")) responseMap["transactionUuid"] = responseBundle.getString("transactionUuid", "")
            if (responseBundle.containsKey("isReceiptRequired")) responseMap["isReceiptRequired"] = responseBundle.getBoolean("isReceiptRequired").toString()
            if (responseBundle.containsKey("externalTransactionGUID")) responseMap["externalTransactionGUID"] = responseBundle.getString("externalTransactionGUID", "")

            // The same receipt flattening as in handleThumbzupPaymentResult, with the same throw
            // when receiptBundle is missing.
            if (responseBundle.containsKey("isReceiptDataAvailable") && responseBundle.getBoolean("isReceiptDataAvailable")) {
                val receiptMap: HashMap<String, String?> = hashMapOf()
                if (responseBundle.containsKey("isReceiptDataAvailable")) {
                    val receiptBundle = responseBundle.getBundle("receiptBundle")
                    for (bundleKey in receiptBundle!!.keySet()) {
                        val bundleValue = receiptBundle[bundleKey.toString()]
                        if (bundleValue != null) {
                            receiptMap[bundleKey.toString()] = bundleValue.toString()
                        }
                    }
                }
                responseMap["receiptData"] = receiptMap.toString()
            }

            result.success(responseMap)
        } catch (ex: Exception) {
            result.error("THUMBZUP_REFUND_RESULT_ERROR", "An unknown error occurred while building the responseMap.", null)
        }
    }

    /// PHOS Intent Methods ----------------------------
    private fun startPHOSPaymentProcess(paymentApk: AppPackageInfo, paymentAmount: String) {
        // Builds an implicit intent that uses intentName as the action and sets no package, so
        // whichever app resolves that action is launched. If none resolves it, the exception
        // reaches the catch in onMethodCall.
        val startIntent = Intent(paymentApk.intentName)
        // The amount is sent as a String extra, for example "12.5", not as a number.
        startIntent.putExtra("AMOUNT", paymentAmount)
        activity?.startActivityForResult(startIntent, phosPaymentRequestCode)
    }

    /**
     * Chooses the parsing path by request code and answers the stored result exactly once per
     * handled reply. It returns true whenever the code is one of this plugin's, even when the
     * reply ends in an error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        try {
            // result is lateinit, so this guard covers an activity result that arrives before any
            // method call, and results of launches that are not this plug-in's. Returning false
            // lets other registered listeners handle it.
            if(this::result.isInitialized && requestCode in listOf(thumbzupAuthRequestCode, thumbzupPaymentRequestCode,
                    thumbzupRefundRequestCode, thumbzupLastTrxRequestCode, phosPaymentRequestCode)) {
                // Missing data is reported here, and nothing below is read.
                if(data == null) {
                    result.error("RESULT_ERROR", "No data returned from onActivityResult", null)
                    return true
                }

                // One map is shared by every branch, and the Thumbzup handlers below are passed
                // this same instance to fill.
                val responseMap: HashMap<String, String?> = hashMapOf()

                if(requestCode == thumbzupAuthRequestCode) {
                    // If the extra is absent, the !! below throws, and the outer catch replies
                    // RESULT_ERROR.
                    val thumbzupResponseBundle = data.getBundleExtra("thumbzupApplicationResponse")

                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            if (!thumbzupResponseBundle!!.containsKey("resultCode")) {
                                result.error("AUTH_ERROR", "Result Code not returned from Thumbzup", null)
                            } else {
                                val thumbzupResultCode = thumbzupResponseBundle.getString("resultCode")!!
                                // Only "00" counts as success. Any other code is reported through
                                // errorBundle, and a missing errorBundle throws into the outer
                                // catch.
                                if (thumbzupResultCode == "00") {
                                    responseMap["resultCode"] = thumbzupResultCode
                                    // The token is read from authenticationKey and sent back to
                                    // Dart as authToken. It becomes "" if the stored value is
                                    // null.
                                    responseMap["authToken"] = thumbzupResponseBundle.getString("authenticationKey", "")

                                    result.success(responseMap)
                                } else {
                                    val thumbzupErrorBundle = thumbzupResponseBundle.getBundle("errorBundle")
                                    this.handleThumbzupAuthErrorResult(thumbzupErrorBundle!!, thumbzupResultCode)
                                }
                            }
                        }
                        // A cancelled auth is answered as success, with authResultCode "-1" and an
                        // empty token, not as an error.
                        Activity.RESULT_CANCELED -> {
                            responseMap["authResultCode"] = "-1"
                            responseMap["authToken"] = ""

                            result.success(responseMap)
                        }
                        else -> {
                            // Any result code other than OK or CANCELED is reported as AUTH_ERROR.
                            result.error("AUTH_ERROR", "An unknown error occurred.", null)
                        }
                    }
                } else if(requestCode == thumbzupPaymentRequestCode || requestCode == thumbzupLastTrxRequestCode) {
                    val thumbzupResponseBundle = data.getBundleExtra("thumbzupApplicationResponse")

                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            // Both !! operators mean that a reply without a response bundle or
                            // without a resultCode ends in the outer catch's RESULT_ERROR.
                            val thumbzupResultCode = thumbzupResponseBundle!!.getString("resultCode")!!
                            // "04" is the only code sent to the error handler. Every other code,
                            // including ones that are not approvals, goes through the full
                            // mapping, where isApproved is copied from the bundle.
                            if(thumbzupResultCode == "04") {
                                val thumbzupErrorBundle = thumbzupResponseBundle.getBundle("errorBundle")
                                this.handleThumbzupErrorResult(thumbzupErrorBundle!!, thumbzupResultCode)
                            } else {
                                this.handleThumbzupPaymentResult(responseMap, thumbzupResponseBundle)
                            }

                        }
                        else -> {
                            // Unlike the auth branch, a cancelled payment or last-transaction
                            // launch is answered as an error.
                            result.error("PAYMENT_ERROR", "An unknown error occurred.", null)
                        }
                    }
                } else if(requestCode == thumbzupRefundRequestCode){
                    val thumbzupResponseBundle = data.getBundleExtra("thumbzupApplicationResponse")

                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            // Same parsing as the payment branch, but the refund mapping is used
                            // for codes other than "04".
                            val thumbzupResultCode = thumbzupResponseBundle!!.getString("resultCode")!!
                            if(thumbzupResultCode == "04") {
                                val thumbzupErrorBundle = thumbzupResponseBundle.getBundle("errorBundle")
                                this.handleThumbzupErrorResult(thumbzupErrorBundle!!, thumbzupResultCode)
                            } else {
                                this.handleThumbzupRefundResult(responseMap, thumbzupResponseBundle)
                            }
                        }
                        else -> {
                            // Any result code other than OK, including cancel, becomes
                            // REFUND_ERROR.
                            result.error("REFUND_ERROR", "An unknown error occurred.", null)
                        }
                    }
                } else if(requestCode == phosPaymentRequestCode) {
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            // A missing RESULT_KEY defaults to false, so isApproved is always
                            // "true" or "false".
                            responseMap["isApproved"] = data.getBooleanExtra("RESULT_KEY", false).toString()
                            // A missing TRANSACTION_KEY makes the !! throw, which the outer catch
                            // turns into RESULT_ERROR.
                            responseMap["transactionKey"] = data.getStringExtra("TRANSACTION_KEY")!!

                            result.success(responseMap)
                        }
                        else -> {
                            // Cancel or any other result code other than OK is reported as
                            // PAYMENT_ERROR.
                            result.error("PAYMENT_ERROR", "An unknown error occurred.", null)
                        }
                    }
                }
            } else {
                // No call has been made yet, or another plug-in launched this one
                return false
            }
        } catch (ex: Exception) {
            // Reached only after the guard, so result is initialized. Execution then falls through
            // and returns true.
            result.error("RESULT_ERROR", "An unknown error occurred while handling the onActivityResult.", null)
        }

        // Reports the reply as consumed, so other registered listeners do not also handle it.
        return true
    }
    /// ------------------------------------------------
}
