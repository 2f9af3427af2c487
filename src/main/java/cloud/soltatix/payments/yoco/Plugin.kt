/*
 * Connects a Flutter method channel to the card payment SDK: each call is picked by method name,
 * its JSON payload is decoded into a request model and handed to the SDK, and each answer goes
 * back as a map with one "json" entry. Charge and refund calls record a pending entry in replies
 * under a fixed request code, 101 or 102. Either the SDK completion notifier or onActivityResult
 * may answer that entry, and only while it is still in the map. Charge and refund need an attached
 * activity. The lookup call answers straight from its completion handler.
 */
package cloud.soltatix.payments.yoco

import android.content.Context
import android.content.Intent
import android.os.Build

import cloud.soltatix.payments.ChannelDefinitions
import cloud.soltatix.payments.json
import cloud.soltatix.payments.yoco.models.ActivityResult
import cloud.soltatix.payments.yoco.models.CallAndResult
import cloud.soltatix.payments.yoco.models.IntegratorTransactionLookupReq
import cloud.soltatix.payments.yoco.models.IntegratorTransactionLookupRes
import cloud.soltatix.payments.yoco.models.YocoChargeReq
import cloud.soltatix.payments.yoco.models.YocoChargeRes
import cloud.soltatix.payments.yoco.models.YocoConfigureReq
import cloud.soltatix.payments.yoco.models.YocoEmptyReq
import cloud.soltatix.payments.yoco.models.YocoRefundReq
import cloud.soltatix.payments.yoco.models.YocoRefundRes
import cloud.soltatix.payments.yoco.models.convert

import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.data.delegates.ReceiptDelegate
import com.melvavik.payments.sdk.data.enums.ReceiptCopyType
import com.melvavik.payments.sdk.data.enums.SDKEnvironment
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.data.params.PaymentParameters
import com.melvavik.payments.sdk.data.params.PrinterConfig
import com.melvavik.payments.sdk.data.params.RefundParameters
import com.melvavik.payments.sdk.data.params.TippingConfig

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import timber.log.Timber

class Plugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener,
    ReceiptDelegate {

	companion object {
		private const val TAG = "PAYMENT_YOCO"
	}

	/**
	 * Set once the SDK has been initialised; later "yoco_init" calls skip the SDK and answer at
	 * once.
	 */
	private var initialized = false

	private lateinit var channel: MethodChannel

	private lateinit var eventChannel: EventChannel

	private lateinit var applicationContext: Context

	private lateinit var context: Context

	/**
	 * Null between onDetachedFromActivity and the next attach; charge and refund dereference it
	 * with !!, so calling them while detached throws and the catch block reports it.
	 */
	private var activity: FlutterActivity? = null

	private var _activityPluginBinding: ActivityPluginBinding? = null

	/**
	 * Stays empty: nothing in this class adds to it, and supportedReceiptTypes returns it
	 * unchanged.
	 */
	private val supportedReceiptTypes: List<SupportedReceiptType> = emptyList()

	// Pending calls by request code; answered by whichever comes first, the SDK callback or the activity result.
	private val replies = mutableMapOf<Int, CallAndResult>()

	/**
	 * Both contexts are set to the application context here; the event channel is created but
	 * nothing is registered on it in this class.
	 */
	override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
		channel = MethodChannel(binding.binaryMessenger, ChannelDefinitions.Yoco.Methods)
		eventChannel = EventChannel(binding.binaryMessenger, ChannelDefinitions.Yoco.Events)
		applicationContext = binding.applicationContext
		context = binding.applicationContext
		channel.setMethodCallHandler(this)
	}

	override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
		channel.setMethodCallHandler(null)
	}

	/**
	 * The cast throws ClassCastException if the host activity is not a FlutterActivity.
	 */
	override fun onAttachedToActivity(binding: ActivityPluginBinding) {
		this.activity = binding.activity as FlutterActivity
		this._activityPluginBinding = binding
		binding.addActivityResultListener(this)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			println("YOCO: onAttachedToActivity, ${this.activity}, activity type: ${binding.activity.javaClass.typeName}")
		} else {
			println("YOCO: onAttachedToActivity, ${this.activity}")
		}
	}

	/**
	 * Keeps the binding reference, so a later reattach adds this listener again through
	 * onAttachedToActivity.
	 */
	override fun onDetachedFromActivity() {
		this.activity = null
		_activityPluginBinding?.removeActivityResultListener(this)
	}

	override fun onDetachedFromActivityForConfigChanges() {
		onDetachedFromActivity()
	}

	override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
		onAttachedToActivity(binding)
	}

	/**
	 * Any exception from decoding or an SDK call is caught below and reported as a YOCO_ERROR, so
	 * the caller always gets an answer.
	 */
	override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
		try {
			when (call.method) {
				"yoco_init" -> {
					if (initialized) {
						result.success(mapOf("json" to Json.encodeToString(YocoEmptyReq())))
						return
					}
					// The "locale" argument is passed as read and may be null.
					YocoSDK.initialise(applicationContext, call.argument<String>("locale"))
					initialized = true
					result.success(mapOf("json" to Json.encodeToString(YocoEmptyReq())))
				}
				"yoco_configure" -> {
					val req = Json.decodeFromString<YocoConfigureReq>(call.json)
					// The environment is always PRODUCTION; only the secret and the logging flag
					// come from the request.
					YocoSDK.configure(
						applicationContext, secret = req.secret,
						environment = SDKEnvironment.PRODUCTION,
						enableLogging = req.loggingEnabled
					)
					result.success(mapOf("json" to Json.encodeToString(YocoEmptyReq())))
				}
				"yoco_charge" -> {
					val req = Json.decodeFromString<YocoChargeReq>(call.json)
					val car = CallAndResult(req.uuid, call, result)
					// Every charge uses the same code, so a new charge replaces any earlier
					// pending entry under 101.
					val requestCode = 101
					replies[requestCode] = car
					YocoSDK.charge(
						activity!!, amountInCents = req.amountInCents,
						paymentType = req.paymentType, currency = req.currency,
						tippingConfig = when {
							// Order decides the tip mode: askForTipOnCardMachine wins even when
							// tipAmountInCents is set. For example, false with 500 gives
							// INCLUDE_TIP_IN_AMOUNT(500), and false with null gives
							// DO_NOT_ASK_FOR_TIP.
							req.askForTipOnCardMachine -> TippingConfig.ASK_FOR_TIP_ON_CARD_MACHINE
							req.tipAmountInCents != null -> TippingConfig.INCLUDE_TIP_IN_AMOUNT(req.tipAmountInCents)
							else -> TippingConfig.DO_NOT_ASK_FOR_TIP
						},
						printerConfig = PrinterConfig(receiptType = ReceiptCopyType.BOTH),
						params = PaymentParameters(
							receiptDelegate = this,
							userInfo = req.userInfo,
							staffMember = req.staffMember?.convert,
							receiptNumber = req.receiptNumber,
							billId = req.billId,
							note = req.note,
							transactionCompleteNotifier = { statuscode, paymentResult ->
								synchronized(replies) {
									// The check under the lock stops the result being answered
									// twice when onActivityResult has already removed the entry.
									if (replies.containsKey(requestCode)) {
										result.success(
											mapOf(
												"json" to Json.encodeToString(
											YocoChargeRes(
												uuid = req.uuid,
												requestCode = requestCode,
												resultCode = statuscode,
												paymentResult = paymentResult.convert
											)
										)
											)
										)
										replies.remove(requestCode)
									}
								}
							}
						)
					)
				}
				"yoco_refund" -> {
					val req = Json.decodeFromString<YocoRefundReq>(call.json)
					val car = CallAndResult(req.uuid, call, result)
					// The refund code differs from the charge code, so one pending charge and one
					// pending refund can be held at once.
					val requestCode = 102
					replies[requestCode] = car
					YocoSDK.refund(
						activity!!, transactionId = req.transactionId,
						params = RefundParameters(
							amountInCents = req.amountInCents,
							staffMember = req.staffMember.convert,
							userInfo = req.userInfo,
							refundCompleteNotifier = { statuscode, paymentResult ->
								synchronized(replies) {
									// Same guard as for charges: only the first of notifier or
									// activity result answers.
									if (replies.containsKey(requestCode)) {
										result.success(
											mapOf(
												"json" to Json.encodeToString(
											YocoRefundRes(
												uuid = req.uuid,
												requestCode = requestCode,
												resultCode = statuscode,
												paymentResult = paymentResult.convert
											)
										)
											)
										)
										replies.remove(requestCode)
									}
								}
							}
						),
						printerConfig = PrinterConfig(
							receiptType = ReceiptCopyType.BOTH
						)
					)
				}
				"yoco_integrator_transactions_lookup" -> {
					val req = Json.decodeFromString<IntegratorTransactionLookupReq>(call.json)
					YocoSDK.getIntegratorTransactions(
						receiptNumber = req.receiptNumber,
						completionHandler = { resultCode, integratorTransactions, error ->
							result.success(
								mapOf(
									"json" to Json.encodeToString(
								IntegratorTransactionLookupRes(
									requestCode = 103,
									resultCode = resultCode,
									paymentResults = integratorTransactions?.map { it.convert },
									errorMessage = error
								)
							)
								)
							)
						}
					)
				}
				else -> {
					Timber.tag(TAG).w("Unknown method called: ${call.method}")
					result.notImplemented()
				}
			}
		} catch (error: Exception) {
			Timber.tag(TAG).e(error)
			// The exception is passed as the error details object.
			result.error("YOCO_ERROR", error.message, error)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
		Timber.tag(TAG).v("YOCO: onActivityResult: $requestCode, $resultCode, ${data?.action}")
		synchronized(replies) {
			// Results for codes with no pending entry are only logged and otherwise ignored.
			if (replies.containsKey(requestCode)) {
				replies.remove(requestCode)?.let { car ->
					val ar = ActivityResult(car.uuid, requestCode, resultCode)
					// A reply callback, when present on the CallAndResult, takes the
					// ActivityResult instead of the channel result getting its JSON.
					if (car.reply != null) {
						car.reply!!.invoke(ar)
					} else {
						car.result.success(mapOf("json" to Json.encodeToString(ar)))
					}
				}
			}
		}
		// Returns true for every request code, including ones this plugin never started.
		return true
	}

	/**
	 * Receipt callback for the SDK; it always reports the empty list held in the field.
	 */
	override fun supportedReceiptTypes(): List<SupportedReceiptType> {
		return supportedReceiptTypes
	}
}
