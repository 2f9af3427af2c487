/*
 * Connects a fingerprint reader from the U.are.U SDK to Flutter by implementing the BiometricsApi
 * host interface, and sends USB status, enrollment progress and errors back to Dart through
 * BiometricsCallbacks. A UsbHelper handles attach, detach and permission events. Once init has
 * enabled auto-open and permission is held, the reader is opened exclusively and its capabilities
 * and description are reported. Capture, enrollment and identification each obtain a reader
 * through getReader and run the blocking SDK calls on an IO coroutine. close reverses init: it
 * disables auto-open, unregisters the receivers and cancels and closes the readers.
 */
package cloud.soltatix.biometrics

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import cloud.soltatix.pigeon.BiometricsApi
import cloud.soltatix.pigeon.BiometricsCallbacks
import cloud.soltatix.pigeon.CaptureResult
import cloud.soltatix.pigeon.EnrollmentData
import cloud.soltatix.pigeon.EnrollmentProgress
import cloud.soltatix.pigeon.EnrollmentReq
import cloud.soltatix.pigeon.ErrorContainer
import cloud.soltatix.pigeon.FailedReasons
import cloud.soltatix.pigeon.IdentificationReq
import cloud.soltatix.pigeon.IdentificationRes
import cloud.soltatix.pigeon.Match
import cloud.soltatix.pigeon.ReaderCapabilities
import cloud.soltatix.pigeon.ReaderSpecifications
import cloud.soltatix.pigeon.TestStatusUpdate
import cloud.soltatix.pigeon.UsbStatus
import cloud.soltatix.pigeon.UsbStatusUpdate
import cloud.soltatix.scan.usb.describe
import cloud.soltatix.util.IClosable
import cloud.soltatix.util.UsbHelper
import com.digitalpersona.uareu.Engine
import com.digitalpersona.uareu.Fid
import com.digitalpersona.uareu.Fmd
import com.digitalpersona.uareu.Reader
import com.digitalpersona.uareu.UareUGlobal
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The device filter handed to UsbHelper compares against this vendor ID.
 */
const val VENDOR_ID_DIGITAL_PERSONA = 0x05ba

class Biometrics(private val context: Context, binding: FlutterPlugin.FlutterPluginBinding) :
  BiometricsApi, IClosable {

  /**
   * Gates openUsbDevice. It is false until init() runs and false again after close(). While it is
   * false, attach and permission events can still request permission, but they never open a
   * reader.
   */
  private var autoOpenReaders = false
  val engine: Engine

  val callbacks: BiometricsCallbacks

  private val usbManager: UsbManager
  private val usbHelper: UsbHelper

  init {

    // The one engine used for feature extraction (CreateFmd), enrollment templates, Identify and
    // Compare.
    engine = UareUGlobal.GetEngine()

    // Used for Kotlin-to-Dart events. The empty trailing lambda on each call ignores Dart's reply.
    callbacks = BiometricsCallbacks(binding.binaryMessenger)

    usbManager = context.applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager

    // When permission is granted, the device is opened directly; when it is denied,
    // PERMISSION_DENIED is reported. Attach goes through prepareAndSetupDevice, so permission is
    // checked first. Detach reports UNAVAILABLE without caps or specs.
    usbHelper = UsbHelper(
      "BiometricsUsb",
      context,
      ACTION_USB_DIGITALPERSONA_PERMISSION,
      deviceFilter = { it.vendorId == VENDOR_ID_DIGITAL_PERSONA },
      onCustomPermissionAction = { device, granted ->
        if (granted) {
          openUsbDevice(device)
        } else {
          callbacks.onUsbStatusChanged(
            UsbStatusUpdate(
              UsbStatus.PERMISSION_DENIED
            )
          ) {}
        }
      },
      onDeviceAttached = {
        prepareAndSetupDevice(it)
      },
      onDeviceDetached = {
        callbacks.onUsbStatusChanged(UsbStatusUpdate(UsbStatus.UNAVAILABLE)) {}
      }
    )
  }

  /**
   * Reached from USB attach events and from init(), so calls run one at a time. Without permission
   * this only asks for it and returns; the open then happens in onCustomPermissionAction once the user
   * grants it.
   */
  @Synchronized
  fun prepareAndSetupDevice(device: UsbDevice) {
    if (!usbManager.hasPermission(device)) {
      usbHelper.requestPermission(device)
      return
    }
    openUsbDevice(device)
  }

  /**
   * The device argument is only logged. The reader that gets opened and reported is whichever one
   * getReader supplies.
   */
  private fun openUsbDevice(device: UsbDevice) {
    Timber.tag(TAG).d("openUsbDevice: ${device.describe}")

    // only grab a reader once init has enabled auto-opening
    if (autoOpenReaders) {
      getReader {
        // open it for exclusive use so we lock it until we are ready
        it.Open(Reader.Priority.EXCLUSIVE)
        Timber.tag(TAG).d("reader status: ${it.GetStatus()}")
        // This is sent only after Open succeeds. If Open throws, no AVAILABLE update is sent from
        // here.
        callbacks.onUsbStatusChanged(
          UsbStatusUpdate(
            usbStatus = UsbStatus.AVAILABLE,
            caps = it.GetCapabilities().getAsReaderCapabilities(),
            specs = it.GetDescription().getAsReaderSpecifications()
          )
        ) {
        }
      }
    }
  }

  /**
   * Callers put their work and their own callback answer inside gotReader. The outer try blocks in
   * callers catch exceptions from that work only if getReader runs it before returning.
   */
  private fun getReader(gotReader: (Reader) -> Unit) {
    context.getReader { gotReader.invoke(it) }
  }

  /**
   * Cancels and closes the readers, with each step in its own try so that one failing reader does
   * not stop the rest. It then maps the reader back to its UsbDevice, so the normal
   * permission-and-open path can run with auto-open now enabled.
   */
  override fun init(callback: (Result<Unit>) -> Unit) {

    autoOpenReaders = true

    // CloseAndDispose
    try {
      context.getReaders().forEach {
        try {
          it.CancelCapture()
        } catch (e: Exception) {
          e.printStackTrace()
        }
        try {
          it.Close()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      // find the active device name in the usbManager device list
      getReader { reader ->
        try {
          // okay, we got one
          Timber.tag(TAG).d("deviceName=${reader.GetDescription().name}")
          val deviceName = reader.GetDescription().name
          // A device matches when its deviceName is a substring of the reader's name. If no device
          // matches, first throws NoSuchElementException, which the catch below turns into
          // Result.failure.
          usbManager.deviceList.values.first { deviceName.contains(it.deviceName) }.also {
            prepareAndSetupDevice(it)
          }
          // Success is reported even when prepareAndSetupDevice only asked for permission and the
          // reader has not been opened yet.
          callback(Result.success(Unit))
        } catch (e: Exception) {
          e.printStackTrace()
          callback(Result.failure(e))
        }
      }

    } catch (e: Exception) {
      callback(e.asFlutterErrorResult())
    }

  }

  /**
   * Returns the capabilities converted to the pigeon type. Errors thrown from getReader itself
   * reach the outer catch and come back as a Flutter error result.
   */
  override fun getCapabilities(callback: (Result<ReaderCapabilities>) -> Unit) {
    try {
      getReader {
        val caps = it.GetCapabilities()
        callback(Result.success(caps.getAsReaderCapabilities()))
      }
    } catch (e: Exception) {
      callback(e.asFlutterErrorResult())
    }
  }

  /**
   * Same pattern as getCapabilities, but returns the reader description converted to
   * ReaderSpecifications.
   */
  override fun getSpecifications(callback: (Result<ReaderSpecifications>) -> Unit) {
    try {
      getReader {
        val desc = it.GetDescription()
        callback(Result.success(desc.getAsReaderSpecifications()))
      }
    } catch (e: Exception) {
      callback(e.asFlutterErrorResult())
    }
  }


  /**
   * Capture blocks, so it runs on Dispatchers.IO. This means callback is invoked from that IO
   * thread rather than the caller's thread.
   */
  override fun capture(callback: (Result<CaptureResult>) -> Unit) {

    try {

      getReader {
        CoroutineScope(Dispatchers.IO).launch {
          try {
            // first DPI
            val dpi = it.getFirstDPI()

            // Capture
            val captureResult = it.Capture(
              fidFormat,
              Globals.DefaultImageProcessing,
              dpi,
              -1
            )

            // Without an image there is nothing to extract features from. The capture quality is
            // the only information about the cause, so it goes into the error message.
            when (captureResult.image) {
              null -> throw Exception("Capture error: ${captureResult.quality}")
              else -> {}
            }
            Timber.tag(TAG).i(
              "capture result: ${captureResult.score} ${captureResult.quality.getAsString()}, size: ${captureResult.image.data.size}, views: ${captureResult.image.views}"
            )

            // extract features
            val fmd: Fmd = engine.CreateFmd(captureResult.image, fmdFormat)
            // The FMD is built from the whole Fid, but only the first view is returned as bitmap
            // data along with its width and height.
            val image = captureResult.image.views[0]

            callback(
              Result.success(
                CaptureResult(
                  fmd = fmd.getAsFmdContainer(),
                  bitmapData = image.imageData.getBitmapData(),
                  width = image.width.toLong(),
                  height = image.height.toLong(),
                  quality = captureResult.quality.getAsString()
                )
              )
            )

            // Logged after callback, so logging does not delay the result.
            Timber.tag(TAG).i("capture result size: ${fmd.data.size}")

          } catch (e: Exception) {
            callback(e.asFlutterErrorResult())
          }
        }
      }
    } catch (e: Exception) {
      callback(e.asFlutterErrorResult())
    }

  }

  /**
   * Only cancels, and does not close, so readers stay open for the next capture. Per-reader
   * failures are just printed, which means the result is success unless getReaders itself throws.
   */
  override fun cancel(callback: (Result<Unit>) -> Unit) {
    try {
      context.getReaders().forEach {
        try {
          it.CancelCapture()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      callback(Result.success(Unit))
    } catch (e: Exception) {
      callback(e.asFlutterErrorResult())
    }
  }

  /**
   * Answers callback with success as soon as the coroutine has been launched. The real outcome
   * arrives later as onEnrollmentProgress, onEnrollmentComplete or onPluginError events, each
   * posted to the main looper.
   */
  override fun enrollment(
    req: EnrollmentReq,
    callback: (Result<Unit>) -> Unit
  ) {
    try {
      getReader { reader ->

        // num of steps - usually 4, we can adjust if we need to
        var total = 4L

        // The enrollment loop blocks on repeated captures, so it runs off the caller's thread on
        // Dispatchers.IO.
        CoroutineScope(Dispatchers.IO).launch {

          try {
            // first DPI
            val dpi = reader.getFirstDPI()

            // enrollment
            Timber.tag(TAG).i("biometrics_enrollment::CreateEnrollmentFmd ${dpi} uuid=${req.uuid}")

            var count = 0L
            var latest: Reader.CaptureResult? = null

            // The engine calls this lambda each time it wants a sample. Returning null gives it no
            // sample for that call. Before capturing, total is raised to count + 1 once count
            // reaches it, so progress never appears finished while samples are still being
            // requested. For example, with count 4 and total 4, a fifth request makes total 5 and
            // reports 4/5.
            val fmd =
              engine.CreateEnrollmentFmd(fmdFormat) { format ->

                // approximate total
                if (count == total) total = count + 1

                // update
                Handler(Looper.getMainLooper()).post {
                  Timber.tag(TAG)
                    .i(
                      "biometrics_enrollment onEnrollmentProgress ${req.uuid} ${count}/${total}"
                    )
                  // The posted block reads count, total and latest when it runs on the main
                  // thread, not at the moment it is posted.
                  callbacks.onEnrollmentProgress(
                    EnrollmentProgress(
                      req.uuid,
                      count,
                      total,
                      latest?.quality?.getAsString().orEmpty()
                    )
                  ) {}
                }

                Timber.tag(TAG)
                  .i("biometrics_enrollment lambda callback called (step ${count} ${format.name} ${format.ordinal}) with format ${format.name}")

                val result: Reader.CaptureResult =
                  reader.Capture(
                    fidFormat,
                    Globals.DefaultImageProcessing,
                    dpi,
                    -1
                  )
                // count goes up for every capture, including canceled ones and ones without an
                // image, so progress advances even for samples that are not used.
                count++
                latest = result
                Timber.tag(TAG)
                  .i(
                    "biometrics_enrollment capture result: [${count}] quality=${result.quality.getAsString()}, score=${result.score}, spoof score=${result.spoof_score}, spoof result=${result.spoof_result}"
                  )

                // A canceled capture or one without an image falls through to the null return.
                // Only a capture that has an image yields a PreEnrollmentFmd, built for view 0.
                if (result.quality == Reader.CaptureQuality.CANCELED) {
                  // if user cancelled
                } else if (result.image == null) {
                } else {

                  return@CreateEnrollmentFmd Engine.PreEnrollmentFmd().apply {
                    this.fmd = engine.CreateFmd(result.image, fmdFormat)
                    this.view_index = 0
                  }

                }

                // null if we didn't get an fmd we wanted
                return@CreateEnrollmentFmd null

              }

            Timber.tag(TAG).i("biometrics_enrollment create returned, set=${fmd != null}")

            // The error message carries the last capture's quality, or "n/a" if no capture
            // happened.
            if (fmd == null) {
              throw Exception("Enrollment error: ${latest?.quality ?: "n/a"}")
            }

            // A final progress event is posted before onEnrollmentComplete. Both are posted to the
            // same main looper and run in posting order, so Dart sees the final progress first.
            Handler(Looper.getMainLooper()).post {
              Timber.tag(TAG)
                .i(
                  "biometrics_enrollment onEnrollmentProgress ${req.uuid} ${count}/${total}"
                )
              callbacks.onEnrollmentProgress(
                EnrollmentProgress(
                  req.uuid,
                  count,
                  total,
                  latest?.quality?.getAsString().orEmpty()
                )
              ) {}
            }

            Timber.tag(TAG)
              .i("biometrics_enrollment::after CreateEnrollmentFmd size=${fmd.data.size}")

            Handler(Looper.getMainLooper()).post {
              callbacks.onEnrollmentComplete(
                EnrollmentData(
                  req.uuid,
                  req.userUuid,
                  req.fingerType,
                  fmd.getAsFmdContainer()
                )
              ) {}
            }

          } catch (e: Exception) {
            // callback has already been answered with success, so failures here can reach Dart
            // only as onPluginError events.
            Handler(Looper.getMainLooper()).post {
              callbacks.onPluginError(
                ErrorContainer(
                  e.message ?: e.toString(), e.stackTraceToString()
                )
              ) {}
            }
            Timber.tag(TAG).e(e)
          }

        }

        // Runs right after launch, before any capture has taken place.
        callback(Result.success(Unit))
      }

    } catch (e: Exception) {
      callback(e.asFlutterErrorResult())
    }

  }

  /**
   * Answers callback exactly once per outcome: a Flutter error for exceptions, or an
   * IdentificationRes for no match, cancellation or matches.
   */
  override fun identification(
    req: IdentificationReq,
    callback: (Result<IdentificationRes>) -> Unit
  ) {
    try {

      // An empty list is rejected before any reader is touched.
      if (req.fingerprints.isEmpty()) throw Exception("no fingerprint data specified")

      // FmdList
      val fmdCompareList: Array<Fmd> = req.getAsFmdArray().toTypedArray()
      Timber.tag(TAG).i("${fmdCompareList.size} items in the fmd list")

      getReader { reader ->
        CoroutineScope(Dispatchers.IO).launch {
          try {
            // first DPI
            val dpi = reader.getFirstDPI()

            val captureResult = reader.Capture(
              fidFormat,
              Globals.DefaultImageProcessing,
              dpi,
              -1
            )
            Timber.tag(TAG)
              .i("BIOMETRICS capture result: score ${captureResult.score} '${captureResult.quality.getAsString()}', image: ${captureResult.image?.data?.size ?: "null"}")
            // Any quality other than GOOD or CANCELED is reported as NO_MATCHES rather than as an
            // error. A CANCELED quality, or a GOOD capture without an image, is reported as
            // CANCELLED. Only a GOOD capture with an image goes on to feature extraction.
            if (captureResult.quality != Reader.CaptureQuality.GOOD && captureResult.quality != Reader.CaptureQuality.CANCELED) {
              callback(
                Result.success(
                  IdentificationRes(
                    success = false,
                    failedReason = FailedReasons.NO_MATCHES,
                    matches = emptyList(),
                  )
                )
              )
              return@launch
            } else if (captureResult.quality == Reader.CaptureQuality.CANCELED || captureResult.image == null) {
              callback(
                Result.success(
                  IdentificationRes(
                    success = false,
                    failedReason = FailedReasons.CANCELLED,
                    matches = emptyList(),
                  )
                )
              )
              return@launch
            }


            // extract features
            val probe: Fmd = engine.CreateFmd(captureResult.image, fmdFormat)

            // Identify
            val threshold = 100000 // threshold
            val maxReturnNumResults = 2

            // Returns at most 2 candidates that fall within the threshold.
            val results: Array<Engine.Candidate> =
              engine.Identify(probe, 0, fmdCompareList, threshold, maxReturnNumResults)
            Timber.tag(TAG).i("identification: results=${results.size}")
            // When no candidate falls within the threshold, the result is an unsuccessful
            // NO_MATCHES outcome, not an exception.
            if (results.isEmpty()) {
              callback(
                Result.success(
                  IdentificationRes(
                    success = false,
                    failedReason = FailedReasons.NO_MATCHES,
                    matches = emptyList()
                  )
                )
              )
              return@launch
            } else {

              // get the match %s
              val matches = results.map {
                // get the rating of this candidate
                val rate = engine.Compare(fmdCompareList[it.fmd_index], 0, probe, 0)
                // indexes of fmdCompareList, which holds only the non-null fingerprints
                val fd = req.fingerprints.filterNotNull()[it.fmd_index]
                // The score is the raw Compare value between the stored FMD and the probe, using
                // view 0 of each, converted to Long.
                Match(
                  uuid = fd.uuid,
                  userUuid = fd.userUuid,
                  score = rate.toLong()
                )
              }

              callback(
                Result.success(
                  IdentificationRes(
                    success = true,
                    failedReason = FailedReasons.NONE,
                    matches = matches
                  )
                )
              )
            }

          } catch (e: Exception) {
            callback(e.asFlutterErrorResult())
          }
        }
      }
    } catch (e: Exception) {
      callback(e.asFlutterErrorResult())
    }

  }

  /**
   * Sends a test event to Dart and completes callback with Dart's reply, so Dart's result is
   * passed straight through.
   */
  override fun testCallback(
    uuid: String,
    callback: (Result<Unit>) -> Unit
  ) {
    callbacks.testStatusUpdate(TestStatusUpdate(uuid)) {
      Timber.i("statusUpdate call done in kotlin: uuid ${uuid}")
      callback(it)
    }
  }

  /**
   * Auto-open is disabled first so that openUsbDevice no longer opens readers. Receivers are
   * unregistered next. Each reader is then canceled and closed in separate try blocks, so one
   * failure does not skip the rest.
   */
  override fun close() {
    autoOpenReaders = false
    usbHelper.unregisterReceivers()
    context.getReaders().forEach {
      try {
        it.CancelCapture()
      } catch (e: Exception) {
        e.printStackTrace()
      }
      try {
        it.Close()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  companion object {
    /**
     * Passed to UsbHelper as the permission action.
     */
    private const val ACTION_USB_DIGITALPERSONA_PERMISSION =
      "com.digitalpersona.uareu.dpfpddusbhost.USB_PERMISSION"
    private const val TAG = "BiometricsPlugin"
    /**
     * The same template format is used for capture results, enrollment templates and
     * identification probes.
     */
    val fmdFormat: Fmd.Format = Fmd.Format.ANSI_378_2004
    /**
     * The image format requested on every Capture call.
     */
    val fidFormat: Fid.Format = Fid.Format.ANSI_381_2004
  }
}
