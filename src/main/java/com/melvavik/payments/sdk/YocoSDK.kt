/*
 * Serves as the single entry point of a payment SDK. One Kotlin object keeps the state of the
 * current flow in its fields and starts the activity for charging, refunding, pairing, printing or
 * showing a result. initialise must run first, and only once, to start Koin and build koinService.
 * configure then sets the environment, secret, logging, location updates and locale. Each flow
 * method writes its inputs into the shared fields before launching its activity, and
 * clearParameters resets them. Lookups, receipts and printing instead run use cases taken from
 * Koin, observe their LiveData results and report back through callbacks.
 */
package com.melvavik.payments.sdk

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.transaction.ChargeResult
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.transaction.enums.TransactionType as OnoTransactionType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.delegates.LocationDelegate
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.SDKEnvironment
import com.melvavik.payments.sdk.data.enums.SupportedCurrency
import com.melvavik.payments.sdk.data.enums.TransactionType
import com.melvavik.payments.sdk.data.params.Location
import com.melvavik.payments.sdk.data.params.PaymentParameters
import com.melvavik.payments.sdk.data.params.PrintParameters
import com.melvavik.payments.sdk.data.params.PrinterConfig
import com.melvavik.payments.sdk.data.params.RefundParameters
import com.melvavik.payments.sdk.data.params.TippingConfig
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.PrintResult
import com.melvavik.payments.sdk.data.result.PrinterStatus
import com.melvavik.payments.sdk.data.result.ReceiptInfo
import com.melvavik.payments.sdk.extensions.observeOnce
import com.melvavik.payments.sdk.screens.core.LastTransactionResultActivity
import com.melvavik.payments.sdk.screens.core.PairingActivity
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.core.PrintActivity
import com.melvavik.payments.sdk.screens.core.RefundActivity
import com.melvavik.payments.sdk.screens.core.ViewReceiptActivity
import com.melvavik.shared.data.api.receipt.SendReceiptRequest
import com.melvavik.shared.data.api.transaction.SendReceiptResponse
import com.melvavik.shared.data.enums.Environment
import com.melvavik.shared.data.params.InitialiseParams
import com.melvavik.shared.data.params.PrintParams
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.dataOno.util.OnoLoggerTree
import com.melvavik.shared.domain.printing.CheckPrinterStatusUseCase
import com.melvavik.shared.domain.printing.StartPrintingListenerUseCase
import com.melvavik.shared.domain.printing.StartPrintingUseCase
import com.melvavik.shared.domain.transaction.FetchHtmlReceiptUseCase
import com.melvavik.shared.domain.transaction.LookupIntegratorTransactionsUseCase
import com.melvavik.shared.domain.transaction.SendReceiptUseCase
import java.util.Locale
import java.util.UUID
import org.koin.core.context.startKoin
import org.koin.core.error.KoinAppAlreadyStartedException
import org.koin.dsl.koinApplication
import timber.log.Timber

/**
 * Because this is an object, all flow state is process-wide, so a new flow overwrites whatever
 * fields an earlier flow left behind.
 */
object YocoSDK : YocoSDKContract {

  private const val TAG = "YocoSDK> 2.4.4>"

  /**
   * These are request codes passed to startActivityForResult when a flow starts from an Activity
   * with no launcher, so the caller can tell the flows apart in onActivityResult.
   */
  internal const val PAIRING_RESULT_CODE = 104
  internal const val CHARGE_RESULT_CODE = 101
  internal const val REFUND_RESULT_CODE = 102
  internal const val LAST_TRANSACTION_RESULT_CODE = 103
  internal const val PRINT_RESULT_CODE = 105
  internal const val VIEW_RECEIPT_RESULT_CODE = 1

  /**
   * The parameter fields are writable only inside this object and are set just before their flow's
   * activity starts.
   */
  internal var paymentParams: PaymentParameters? = null
    private set
  internal var refundParams: RefundParameters? = null
    private set
  internal var printParams: PrintParameters? = null
    private set

  /**
   * Both lateinit fields throw UninitializedPropertyAccessException if read before initialise (for
   * koinService) or configure (for locationDelegate) has set them.
   */
  internal lateinit var koinService: YocoSDKKoinService
  internal lateinit var locationDelegate: LocationDelegate

  /**
   * In the shown code only showPaymentResult assigns this, and clearParameters does not reset it.
   */
  internal var tipInCents: Long = 0L
  internal var amountInCents: Long? = null
  internal var transactionId: String? = null
  internal var signature: Bitmap? = null
  /**
   * The all-zero location is the fallback that doCharge copies into parameters that have no
   * location of their own.
   */
  internal var location: Location = Location(0.0, 0.0, 0.0)
  var isInternetReachable: Boolean = true
  var sdkEnvironment: SDKEnvironment = SDKEnvironment.PRODUCTION
    internal set
  internal var paymentType: PaymentType = PaymentType.CARD
  internal var transactionType: TransactionType = TransactionType.GOODS
  internal var tippingConfig: TippingConfig = TippingConfig.DO_NOT_ASK_FOR_TIP
    private set
  internal var currency: SupportedCurrency = SupportedCurrency.ZAR
  /**
   * Each flow wraps its printer config in a fresh MutableLiveData, so observers of an earlier
   * wrapper see no later changes.
   */
  internal var printerConfig: MutableLiveData<PrinterConfig?>? = null
    private set

  var userInfo: Map<String, Any>? = null
  internal var receiptData: String? = null
    private set
  internal var clientTransactionId: String? = null
  var paymentResult: PaymentResult? = null
    private set
  internal var receiptInfo: ReceiptInfo? = null
  /**
   * This flag is set only at the end of a successful initialise and guards against a second
   * initialisation.
   */
  internal var onoSDKSetupComplete: Boolean = false
  /**
   * printReceipt compares this value with the next print's clientTransactionId to mark a reprint
   * as a duplicate.
   */
  internal var lastPrintedTransactionUUID: String? = null

  private val instanceId: String = UUID.randomUUID().toString()

  /**
   * initialise sets this from the host app's package name before its own once-only check.
   */
  internal lateinit var groupId: String

  /**
   * Passed as a function reference to startObservingInternetAvailability so connectivity changes
   * update isInternetReachable.
   */
  fun setIsInternetReachable(reachable: Boolean) {
    isInternetReachable = reachable
  }

  /**
   * This method initializes the SDK. This should be called before executing any of the SDK flows
   */
  override fun initialise(context: Context, locale: String?) {
    // This overload always uses MODE_NIGHT_NO and delegates everything else to the three-argument
    // version.
    Timber.tag(TAG).i("instantiating Yoco Payment SDK")
    TrackingHelper.setContext(context)
    initialise(context, AppCompatDelegate.MODE_NIGHT_NO, locale)
  }

  /**
   * This method initializes the SDK. This should be called before executing any of the SDK flows
   */
  override fun initialise(context: Context, mode: Int, locale: String?) {
    Timber.tag(TAG).i("instantiating Yoco Payment SDK")
    // This assignment happens before the require, so a rejected second call still overwrites
    // groupId.
    groupId = context.packageName

    /**
     * Crash the app if it has been initialised more than once
     */
    require(!onoSDKSetupComplete) {
      "Please do not initialise the YocoSDK more than once, this could lead to unintended behaviour in the future."
    }

    // Koin must start first, because every later koinService call depends on the service built
    // here.
    initKoin(context)
    // Passing false removes any logger tree from an earlier run, and configure can turn logging
    // back on.
    initTimber(false)
    TrackingHelper.setContext(context)
    AppCompatDelegate.setDefaultNightMode(mode)

    // Initialisation always targets PRODUCTION, and only configure can switch the environment
    // afterwards.
    sdkEnvironment = SDKEnvironment.PRODUCTION
    koinService.initialiseOnoSDK(
      InitialiseParams(
        context = context,
        onoDoTransactionLogging = true,
        locale = locale,
        environment = Environment.valueOf(sdkEnvironment.name)
      )
    )

    // The reachability listener is registered once here, which is why initialise must not run
    // twice.
    koinService.startObservingInternetAvailability(::setIsInternetReachable)
    onoSDKSetupComplete = true
  }

  /**
   * This method is to be called every time an application wishes to configure
   * the Yoco Payment SDK with secret key, specific SDK environment and locale
   */
  override fun configure(
    context: Context,
    secret: String,
    environment: SDKEnvironment,
    enableLogging: Boolean,
    locale: String?
  ) {
    // This needs koinService, so initialise must have run first.
    Timber.tag(TAG).i("configuring Yoco Payment SDK params")

    // The new environment is stored before configureOnoSDK and saveEnvironment read its name.
    sdkEnvironment = environment
    koinService.configureOnoSDK(
      InitialiseParams(
        context = context,
        onoDoTransactionLogging = true,
        locale = locale,
        environment = Environment.valueOf(sdkEnvironment.name)
      )
    )
    koinService.saveAppSecret(secret)
    koinService.saveEnvironment(sdkEnvironment.name)

    initTimber(enableLogging)
    // Each configure call replaces the location delegate rather than adding another one.
    startLocationUpdates(context)
    // With a null locale the device configuration stays as it is.
    locale?.let { forceLocale(context, locale) }
  }

  /**
   * This changes the shared Resources configuration of the given context, so every later string
   * lookup through that context uses the forced locale.
   */
  private fun forceLocale(context: Context, locale: String) {
    val resources = context.resources
    val displayMetrics = resources.displayMetrics
    val configuration = resources.configuration

    // The tag is lowercased first, so for example "EN" becomes Locale("en").
    configuration.setLocale(Locale(locale.lowercase()))
    resources.updateConfiguration(configuration, displayMetrics)
  }

  /**
   * With isolateKoinContext set, the Koin application is not registered globally, so an already
   * started global Koin does not block it.
   */
  internal fun initKoin(context: Context, isolateKoinContext: Boolean = false) {
    try {
      // The SDK's modules, use cases and repositories with the app's context
      val koinAppDeclaration = KoinAppDeclaration(context)
      val koinApplication =
        if (isolateKoinContext) {
          koinApplication(koinAppDeclaration)
        } else {
          startKoin(koinAppDeclaration)
        }
      // If startKoin throws KoinAppAlreadyStartedException, this line is skipped. koinService then
      // keeps its earlier value, or is built from an isolated Koin application if it was never set.
      koinService = YocoSDKKoinService(koinApplication.koin)
    } catch (_: KoinAppAlreadyStartedException) {
      if (!::koinService.isInitialized) {
        koinService = YocoSDKKoinService(koinApplication(KoinAppDeclaration(context)).koin)
      }
    }
  }

  internal fun startLocationUpdates(context: Context) {
    // The previous delegate is stopped first so that two delegates never deliver updates to
    // LocationUpdateListener at once.
    if (::locationDelegate.isInitialized) locationDelegate.stopLocationUpdates()
    locationDelegate = LocationDelegate(context, LocationUpdateListener)
  }

  internal fun initTimber(enableLogging: Boolean) {
    // Remove any previously planted OnoLoggerTree before optionally planting a new one
    Timber.forest()
      .filterIsInstance<OnoLoggerTree>()
      .forEach { Timber.uproot(it) }

    // When logging is off, the uproot step above still runs, so loggers planted earlier are
    // removed.
    if (enableLogging) {
      Timber.plant(OnoLoggerTree())
    }
  }

  /**
   * Returns whether a payment is in progress, i.e. PaymentActivity is at the top of one of the app's tasks
   */
  override fun isProcessingPayment(context: Context): Boolean {
    // For each app task, the top activity's class name is compared case-insensitively with
    // PaymentActivity's canonical name, and the method returns on the first match.
    try {
      (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .appTasks.forEach { appTask ->
          PaymentActivity::class.java.canonicalName?.let { paymentActivityName ->
            if (paymentActivityName.equals(
                appTask.taskInfo.topActivity?.className,
                true
              )
            ) {
              return true
            }
          }
        }
    } catch (e: SecurityException) {
      // If the task list cannot be read, the method reports that no payment is in progress.
      return false
    }

    return false
  }

  /**
   * This methods handles all charge-related operations
   */
  override fun charge(
    context: Context,
    amountInCents: Long,
    paymentType: PaymentType,
    currency: SupportedCurrency,
    tippingConfig: TippingConfig,
    printerConfig: PrinterConfig?,
    params: PaymentParameters?,
    result: ActivityResultLauncher<Intent>?
  ): String {
    // A fresh UUID becomes the client transaction id, which the caller gets back to correlate
    // later results and lookups.
    val randomClientTransactionId = UUID.randomUUID().toString()
    return doCharge(
      context,
      amountInCents,
      paymentType,
      currency,
      tippingConfig,
      printerConfig,
      params,
      result,
      randomClientTransactionId
    )
  }

  /**
   * This methods handles all charge-related operations
   */
  internal fun doCharge(
    context: Context,
    amountInCents: Long,
    paymentType: PaymentType,
    currency: SupportedCurrency,
    tippingConfig: TippingConfig,
    printerConfig: PrinterConfig?,
    params: PaymentParameters?,
    result: ActivityResultLauncher<Intent>?,
    clientTransactionId: String
  ): String {
    // Only one charge may be pending: a second call throws while clientTransactionId is still set,
    // until clearParameters or logout clears it.
    require(this.clientTransactionId.isNullOrBlank()) {
      "There is already a transaction in progress"
    }

    // Zero or negative amounts are rejected, so for example 0 throws IllegalArgumentException
    // before any state changes.
    require(amountInCents > 0.toLong()) { "Amount provided needs to be a positive number" }

    Timber.tag(TAG).i("Starting [${paymentType.name}] charge flow [$amountInCents] with clientTransactionId [$clientTransactionId]")

    // Because of the safe call, a null params skips the assignment entirely, and non-null params
    // without a location receive the stored fallback.
    if (params?.location == null) {
      params?.location = location
    } else {
      Timber.tag(TAG).i("Location not set yet")
    }

    try {
      // All flow inputs are stored in the shared fields before the activity starts.
      this.amountInCents = amountInCents
      this.tippingConfig = tippingConfig
      this.printerConfig = MutableLiveData(printerConfig)
      this.paymentType = paymentType
      this.transactionType = TransactionType.GOODS
      this.currency = currency
      this.paymentParams = params
      this.userInfo = params?.userInfo
      // Setting this id last means the in-progress guard takes effect only once the other fields
      // are in place.
      this.clientTransactionId = clientTransactionId

      // With a launcher and an Activity context the launcher is used; with any other context
      // startActivity is used, so no result comes back in that case.
      result?.let {
        val intent = Intent(context, PaymentActivity::class.java).apply {
          data = null
        }

        if (context is Activity) {
          result.launch(intent)
        } else {
          context.startActivity(intent)
        }
      }
        ?: run {
          val intent = Intent(context, PaymentActivity::class.java).apply {
            data = null
          }
          if (context is Activity) {
            // Without a launcher, an Activity gets the result through onActivityResult with
            // CHARGE_RESULT_CODE.
            context.startActivityForResult(intent, CHARGE_RESULT_CODE)
          } else {
            context.startActivity(intent)
          }
        }

      return clientTransactionId
    } catch (e: ClassNotFoundException) {
      throw IllegalArgumentException(e)
    }
  }

  /**
   * This methods handles all refund-related operations
   */
  override fun refund(
    context: Context,
    transactionId: String,
    params: RefundParameters,
    printerConfig: PrinterConfig?,
    result: ActivityResultLauncher<Intent>?
  ) {
    // Blank ids such as "" or "  " are rejected before any state changes.
    require(transactionId.isNotBlank()) { "An empty transaction cannot be refunded" }

    Timber.tag(TAG).i("Starting refund flow [$transactionId]")

    try {
      this.transactionId = transactionId
      // The refund reuses the original transaction id as its client id, and unlike charge there is
      // no check for a flow already in progress.
      this.clientTransactionId = transactionId
      this.printerConfig = MutableLiveData(printerConfig)
      this.transactionType = TransactionType.REFUND
      this.refundParams = params

      // The launch rules are the same as for charge, with REFUND_RESULT_CODE used when no launcher
      // is given.
      result?.let {
        val intent = Intent(context, RefundActivity::class.java).apply {
          data = null
        }

        if (context is Activity) {
          result.launch(intent)
        } else {
          context.startActivity(intent)
        }
      }
        ?: run {
          val intent = Intent(context, RefundActivity::class.java).apply {
            data = null
          }
          if (context is Activity) {
            context.startActivityForResult(intent, REFUND_RESULT_CODE)
          } else {
            context.startActivity(intent)
          }
        }

    } catch (e: ClassNotFoundException) {
      throw IllegalArgumentException(e)
    }
  }

  /**
   * This methods handles all logout-related operations
   */
  override fun logout(context: Context) {
    Timber.tag(TAG).i("Logging user out")
    // The local flow state is cleared before the terminal is disconnected and the session ends.
    clearParameters()
    koinService.disconnectFromTerminal()
    koinService.clearLastConnectedTerminal()
    koinService.logout()
  }

  /**
   * This methods handles all terminal-related pairing operations
   */
  override fun pairTerminal(
    context: Context,
    result: ActivityResultLauncher<Intent>?,
    userInfo: Map<String, Any>?
  ) {
    // The user info is stored before launch and stays set after pairing, because clearParameters
    // does not reset it.
    this.userInfo = userInfo

    // The launch rules are the same as for charge, with PAIRING_RESULT_CODE used when no launcher
    // is given.
    result?.let {
      val intent = Intent(context, PairingActivity::class.java).apply {
        data = null
      }

      if (context is Activity) {
        result.launch(intent)
      } else {
        context.startActivity(intent)
      }
    }
      ?: run {
        val intent = Intent(context, PairingActivity::class.java).apply {
          data = null
        }
        if (context is Activity) {
          context.startActivityForResult(intent, PAIRING_RESULT_CODE)
        } else {
          context.startActivity(intent)
        }
      }
  }

  /**
   * Un-pairs the SDK with the currently connected Card Terminal
   */
  override fun unpairTerminal() {
    // Unlike logout, this keeps the login session and the flow parameters.
    koinService.disconnectFromTerminal()
    koinService.clearLastConnectedTerminal()
  }

  /**
   * This methods handles all last transaction operations
   */
  override fun getPaymentResult(
    transactionId: String,
    completionHandler: (Int?, PaymentResult?, String?) -> Unit
  ) {
    Timber.tag(TAG).i("Getting payment result for transaction: [$transactionId]")
    // Observers from earlier lookups are removed so that an old callback does not fire for this
    // transaction.
    koinService.lookupLastTransactionUseCase.clearObservers()
    val responseLiveData = koinService.lookupLastTransactionUseCase.observeResult()

    val mediatorLiveData = MediatorLiveData<Map<ChargeResult, PaymentResult>>()

    val mediatorLiveDataResponse = mediatorLiveData.apply {
      koinService.trackEvent(
        TrackingHelper.getTrackingRequest(
          TrackingHelper.EventType.LAST_TRANSACTION_LOOKUP,
          TrackingHelper.FlowType.LAST_TRANSACTION,
          null
        )
      )

      // The mediator is created just above, so it has no observers yet and the source is always
      // added. The callback removes the source on its first final result and converts the lookup
      // into a PaymentResult.
      if (!hasActiveObservers()) {
        val callback = PaymentResultCallback(this, responseLiveData, completionHandler)
        addSource(responseLiveData) { callback(it) }
      }
    }

    // The mediator needs an observer for its source to be active
    if (!mediatorLiveDataResponse.hasObservers()) {
      mediatorLiveDataResponse.observeOnce { }
    }
    // The lookup starts only after the observer chain is attached, so its result cannot be missed.
    koinService.lookupLastTransactionUseCase.execute(transactionId)
  }

  /**
   * This methods handles all last integrator transactions operations
   */
  override fun getIntegratorTransactions(
    receiptNumber: String,
    completionHandler: (Int?, List<PaymentResult>?, String?) -> Unit
  ) {
    Timber.tag(TAG).i("Getting payment result for transaction by receiptNumber: [$receiptNumber]")

    // The use case comes from Koin each time, and the observer is attached before execute so the
    // single result reaches the callback.
    val userCase = koinService.getKoin().get<LookupIntegratorTransactionsUseCase>()
    val responseMediatorLiveData = userCase.observeResult()

    koinService.trackEvent(
      TrackingHelper.getTrackingRequest(
        TrackingHelper.EventType.INTEGRATOR_TRANSACTION_LOOKUP,
        TrackingHelper.FlowType.LAST_TRANSACTION,
        null
      )
    )

    responseMediatorLiveData.observeOnce(IntegratorTransactionsCallback(userCase, completionHandler, receiptNumber))
    userCase.execute(receiptNumber)
  }

  /**
   * Returns whether the user is logged in with the SDK or not.
   */
  override fun isLoggedIn(): Boolean = koinService.isAuthenticated()

  /**
   * This method clears all values for current in-progress parameters
   */
  internal fun clearParameters() {
    clientTransactionId = null
    transactionId = null
    amountInCents = null
    tippingConfig = TippingConfig.DO_NOT_ASK_FOR_TIP
    transactionType = TransactionType.GOODS
    paymentParams = null
    refundParams = null
    printParams = null
    printerConfig = null
    paymentResult = null
    receiptInfo = null
    signature = null
    lastPrintedTransactionUUID = null
  }

  /**
   * Returns the details of the last charge flow
   */
  internal fun getPaymentResult(): PaymentResult = PaymentResult(
    clientTransactionId = clientTransactionId ?: "n/a",
    amountInCents = amountInCents ?: -1,
    tipInCents = receiptInfo?.tipInCents ?: 0,
    finalAmountInCents = receiptInfo?.finalAmountInCents ?: amountInCents ?: -1,
    currency = currency,
    paymentType = paymentType,
    staffMember = paymentParams?.staffMember,
    userInfo = paymentParams?.userInfo,
    receiptInfo = receiptInfo,
    transactionId = transactionId
  )

  /**
   * Returns the details of the last refund flow
   */
  internal fun getRefundResult(): PaymentResult = PaymentResult(
    clientTransactionId = clientTransactionId ?: "n/a",
    amountInCents = amountInCents ?: -1,
    tipInCents = receiptInfo?.tipInCents ?: 0,
    finalAmountInCents = receiptInfo?.finalAmountInCents ?: amountInCents ?: -1,
    currency = currency,
    paymentType = paymentType,
    staffMember = refundParams?.staffMember,
    userInfo = refundParams?.userInfo,
    receiptInfo = receiptInfo,
    transactionId = transactionId
  )

  /**
   * Sends a receipt to the requested email or phoneNumber
   */
  fun sendReceipt(
    type: String,
    destination: String,
    paymentResult: PaymentResult,
    completionHandler: (SendReceiptResponse) -> Unit
  ) {
    // Only responses that carry data reach the handler, and responses without data are ignored.
    val userCase = koinService.getKoin().get<SendReceiptUseCase>()
    val requestMediatorLiveData = userCase.observeResult()

    requestMediatorLiveData.observeForever { response ->
      response.data?.let(completionHandler)
    }
    userCase.execute(
      SendReceiptRequest(
        type = type,
        destination = destination,
        transactionId = paymentResult.transactionId ?: paymentResult.clientTransactionId,
        paymentResultMap = paymentResult.toMap()
      )
    )
  }

  /**
   * Fetches the HTML receipt for a specific transaction and launches it.
   * It's up to the integrator to be able to manage the result from the callback
   */
  fun fetchHtmlReceipt(
    context: Context,
    transactionId: String,
    completionHandler: (String?, String?) -> Unit
  ) {
    val userCase = koinService.getKoin().get<FetchHtmlReceiptUseCase>()
    val requestMediatorLiveData = userCase.observeResult()
    requestMediatorLiveData
      .observeForever { response ->
        val receiptHtml = response.data?.html
        // When HTML is present, the receipt screen opens before the handler receives the HTML;
        // otherwise the handler receives null and the result's text.
        if (receiptHtml != null) {
          viewReceipt(context, receiptHtml)
          completionHandler(receiptHtml, null)
        } else {
          completionHandler(null, response.result.toString())
        }
      }

    userCase.execute(transactionId)
  }

  /**
   * Returns a default print result for the current print parameters
   */
  internal fun getPrintResult(): PrintResult = PrintResult(
    printParameters = printParams!!,
    completed = false,
    errorCode = null,
    errorMessage = null,
    printerStatus = PrinterStatus.Unknown
  )

  /**
   * Returns the model of the device
   */
  fun getDeviceType(): String = Build.MODEL

  /**
   * This method to be called to launch a flow to view a receipt
   */
  override fun viewReceipt(context: Context, receiptData: String) {
    Timber.tag(TAG).i("Showing receipt data")
    // The receipt is both stored in receiptData and passed as an intent extra to
    // ViewReceiptActivity.
    this.receiptData = receiptData

    val intent = Intent(context, ViewReceiptActivity::class.java).apply {
      putExtra("receiptData", receiptData)
      data = null
    }

    if (context is Activity) {
      // An Activity context gets the result under VIEW_RECEIPT_RESULT_CODE, and any other context
      // gets no result.
      context.startActivityForResult(intent, VIEW_RECEIPT_RESULT_CODE)
    } else {
      context.startActivity(intent)
    }
  }

  /**
   * This method to be called to launch a flow to view a specific payment result
   */
  override fun showPaymentResult(
    context: Context,
    paymentResult: PaymentResult,
    params: PaymentParameters?,
    result: ActivityResultLauncher<Intent>?
  ) {
    Timber.tag(TAG).i("Showing last payment result for transaction: [${paymentResult.transactionId}]")
    // Copying the result into the shared fields lets getPaymentResult rebuild the same values
    // afterwards.
    this.paymentResult = paymentResult

    this.transactionId = paymentResult.transactionId
    this.clientTransactionId = paymentResult.clientTransactionId
    this.currency = paymentResult.currency
    this.amountInCents = paymentResult.amountInCents
    // The tip is converted with toLong to fit this object's Long field.
    this.tipInCents = paymentResult.tipInCents.toLong()
    this.paymentType = paymentResult.paymentType
    this.paymentParams = params

    // The launch rules are the same as for charge, with LAST_TRANSACTION_RESULT_CODE used when no
    // launcher is given.
    result?.let {
      val intent = Intent(context, LastTransactionResultActivity::class.java).apply {
        data = null
      }

      if (context is Activity) {
        result.launch(intent)
      } else {
        context.startActivity(intent)
      }
    }
      ?: run {
        val intent = Intent(context, LastTransactionResultActivity::class.java).apply {
          data = null
        }
        if (context is Activity) {
          context.startActivityForResult(intent, LAST_TRANSACTION_RESULT_CODE)
        } else {
          context.startActivity(intent)
        }
      }
  }

  /**
   * This methods handles all print-related operations
   */
  override fun print(
    context: Context,
    params: PrintParameters,
    result: ActivityResultLauncher<Intent>?
  ) {
    // Blank client ids are rejected before any state changes.
    require(params.clientTransactionId.isNotBlank()) { "An empty transaction cannot be printed" }

    Timber.tag(TAG).i("Starting print flow [${params.clientTransactionId}]")

    try {
      // The print's client id is stored as the transaction id, and clientTransactionId is left
      // untouched, so the charge guard is unaffected.
      this.transactionId = params.clientTransactionId
      this.printerConfig = MutableLiveData(params.printerConfig)
      this.printParams = params

      // The launch rules are the same as for charge, with PRINT_RESULT_CODE used when no launcher
      // is given.
      result?.let {
        val intent = Intent(context, PrintActivity::class.java).apply {
          data = null
        }

        if (context is Activity) {
          result.launch(intent)
        } else {
          context.startActivity(intent)
        }
      }
        ?: run {
          val intent = Intent(context, PrintActivity::class.java).apply {
            data = null
          }
          if (context is Activity) {
            context.startActivityForResult(intent, PRINT_RESULT_CODE)
          } else {
            context.startActivity(intent)
          }
        }
    } catch (e: ClassNotFoundException) {
      throw IllegalArgumentException(e)
    }
  }

  /**
   * This method sets print parameters when needed
   */
  override fun setPrintParameters(params: PrintParameters) {
    // This sets the same fields as print without launching PrintActivity, for example so that
    // getPrintResult can be used.
    this.printerConfig = MutableLiveData(params.printerConfig)
    this.printParams = params
  }

  /**
   * This method handles printer status-related operations
   */
  override fun isPrinterAvailable(callback: (Boolean?, String?) -> Unit) {
    // The printing listener is started before the status check, as printReceipt also does before
    // printing.
    koinService.getKoin().get<StartPrintingListenerUseCase>().executeNow(Unit)

    val printerStatusUserCase = koinService.getKoin().get<CheckPrinterStatusUseCase>()
    val requestPrinterStatusMediatorLiveData = printerStatusUserCase.observeResult()

    printerStatusUserCase.execute(Unit)

    requestPrinterStatusMediatorLiveData.observeOnce { response ->
      val printerStatus = response.data
      // The callback gets true only when status data arrived and the result is not a
      // PrintingError; it gets false otherwise.
      callback(
        printerStatus != null && response.result !is StatusResult.PrintingError,
        printerStatus?.toString()
      )
    }
  }

  /**
   * This methods handles all print-related operations
   */
  override fun printReceipt(
    context: Context,
    printParameters: PrintParameters,
    receiptInfo: ReceiptInfo,
    completionHandler: (PrintResult) -> Unit
  ) {
    // The parameters are stored before the observer is registered, because the observer acts only
    // while printParams is non-null.
    this.printParams = printParameters

    val userCase = koinService.getKoin().get<StartPrintingUseCase>()
    val requestMediatorLiveData = userCase.observeResult()

    koinService.getKoin().get<StartPrintingListenerUseCase>().executeNow(Unit)

    koinService.trackEvent(
      TrackingHelper.getTrackingRequest(
        TrackingHelper.EventType.PRINT_START,
        TrackingHelper.FlowType.PRINTING,
        null
      )
    )

    // The observer is attached before execute so that no print result is missed.
    requestMediatorLiveData.observeForever { printResult ->
      val statusResult = printResult.result
      val onoPrintResult = printResult.data
      Timber.tag(TAG).d("Print Status result Received: [$statusResult]")
      Timber.tag(TAG).d("Print result: [$onoPrintResult]")

      // Once a finished print sets printParams to null, later emissions to this observer do
      // nothing.
      this.printParams?.let { parameters ->
        if (statusResult is StatusResult.PrintingResult) {
          // A successful print records its client id, so printing the same id again is sent with
          // duplicate set to true.
          lastPrintedTransactionUUID = printParameters.clientTransactionId
          completionHandler(
            PrintResult(
              printParameters = parameters,
              completed = true,
              errorCode = null,
              errorMessage = null,
              printerStatus = PrinterStatus.PrintingComplete,
            )
          )
          userCase.clearObservers()
          requestMediatorLiveData.removeObserver { }
          this.printParams = null

          koinService.trackEvent(
            TrackingHelper.getTrackingRequest(
              TrackingHelper.EventType.PRINT_SUCCEEDED,
              TrackingHelper.FlowType.PRINTING,
              null
            )
          )
        } else if (statusResult is StatusResult.PrintingError) {
          // On a PrintingError the result data must be an OnoPrintResult.Error, or this cast
          // throws ClassCastException.
          val printError = onoPrintResult as OnoPrintResult.Error

          completionHandler(
            PrintResult(
              printParameters = parameters,
              completed = false,
              errorCode = printError.error.value,
              errorMessage = when (statusResult.error) {
                OnoPrinterStatus.Busy.toString() -> {
                  context.getString(R.string.printErrors_print_error_busy)
                }

                OnoPrinterStatus.OutOfPaper.toString() -> {
                  context.getString(R.string.printErrors_print_error_out_of_paper)
                }

                OnoPrinterStatus.OverHeating.toString() -> {
                  context.getString(R.string.printErrors_print_error_overheated)
                }

                OnoPrinterStatus.Faulty.toString() -> {
                  context.getString(R.string.printErrors_print_error_faulty)
                }

                OnoPrinterStatus.NoDevice.toString() -> {
                  context.getString(R.string.printErrors_print_error_no_device)
                }

                OnoPrinterStatus.TimedOut.toString() -> {
                  context.getString(R.string.printErrors_print_error_no_response)
                }

                else -> {
                  context.getString(R.string.printErrors_print_error_unknown)
                }
              },
              printerStatus = when (statusResult.error) {
                OnoPrinterStatus.Busy.toString() -> PrinterStatus.Busy
                OnoPrinterStatus.OutOfPaper.toString() -> PrinterStatus.OutOfPaper
                OnoPrinterStatus.OverHeating.toString() -> PrinterStatus.OverHeating
                OnoPrinterStatus.Faulty.toString() -> PrinterStatus.Faulty
                OnoPrinterStatus.NoDevice.toString() -> PrinterStatus.NoDevice
                OnoPrinterStatus.TimedOut.toString() -> PrinterStatus.TimedOut
                else -> PrinterStatus.Unknown
              }
            )
          )
          userCase.clearObservers()
          requestMediatorLiveData.removeObserver { }
          this.printParams = null

          koinService.trackEvent(
            TrackingHelper.getTrackingRequest(
              TrackingHelper.EventType.PRINT_FAILED,
              TrackingHelper.FlowType.PRINTING,
              null
            )
          )
        }
      }
    }

    // Each print request gets its own UUID, separate from the transaction's client id.
    val requestId = UUID.randomUUID().toString()
    Timber.tag(TAG).i("Starting print with: [$requestId]")

    userCase.execute(
      PrintParams(
        printRequestId = requestId,
        clientTransactionId = printParameters.clientTransactionId,
        merchantInfo = printParameters.merchantInfo.toOnoMerchantInfo(),
        receiptInfo = receiptInfo.toOnoReceiptInfo(),
        transactionType = when (printParameters.transactionType) {
          TransactionType.GOODS -> OnoTransactionType.GOODS
          TransactionType.REFUND -> OnoTransactionType.REFUND
        },
        receiptType = printParameters.printerConfig.receiptType.toOnoReceiptType(),
        signature = this.signature ?: printParameters.signature,
        metadata = printParameters.metadata,
        duplicate = lastPrintedTransactionUUID == printParameters.clientTransactionId
      )
    )
  }

  /**
   * This method cancels an operation that is currently ongoing
   */
  override fun cancelTransaction() {
    // This only delegates to koinService and does not reset the shared flow fields.
    koinService.cancelTransaction()
  }
}
