/*
 * Context helpers that start activities, open SMS and email composers, convert dp to pixels,
 * derive a device identifier and test screen density. The launch helpers build an explicit Intent
 * for the reified activity type. They then start it by whichever route the receiving context
 * supports.
 */
package com.melvavik.payments.sdk.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.activity.result.ActivityResultLauncher

import java.util.UUID

import kotlin.math.roundToInt

/**
 * Functions for start activity
 */
internal inline fun <reified T : Activity> Context.launchActivity(
        options: Bundle? = null,
        data: Uri? = null,
        shouldFinish: Boolean = false,
        requestCode: Int? = null,
        result: ActivityResultLauncher<Intent>? = null,
        init: Intent.() -> Unit = {},
) {
    val intent = newIntent<T>(this)
    // The caller's init block runs first, so the data assignment below replaces any data it set,
    // even with null.
    intent.init()
    intent.data = data
    when (this) {
        is Activity -> {
            // Inside an Activity, a non-null launcher takes over. Without one,
            // startActivityForResult runs, with request code 1 when none is given. A plain Context
            // ignores both and calls startActivity.
            result?.launch(intent) ?: startActivityForResult(
                    intent,
                    requestCode ?: 1,
                    options
            )
        }
        else -> {
            startActivity(intent, options)
        }
    }
    // Finishing happens only after the launch, and only when the receiver is an Activity.
    if (shouldFinish && this is Activity)
        finish()
}

internal inline fun <reified T : Activity> newIntent(context: Context): Intent =
        Intent(context, T::class.java)

internal inline fun <reified T : Any> Context.intent(body: Intent.() -> Unit): Intent =
        Intent(this, T::class.java).apply(body)

internal fun Context.intent(action: String, body: Intent.() -> Unit = {}): Intent =
        Intent(action).apply(body)

/**
 * Returns true only when an SMS app resolves the sms: URI and starts. Any thrown exception gives
 * false.
 */
internal fun Context.sendSms(number: String, text: String = ""): Boolean {
    try {
        Intent(Intent.ACTION_SENDTO).run {
            data = Uri.parse("sms:$number")
            // The body extra is added only for non-blank text, so the composer opens empty
            // otherwise.
            if (text.isNotBlank())
                putExtra("sms_body", text)
            if (resolveActivity(packageManager) != null) {
                startActivity(this)
                return true
            }
        }
    } catch (ex: Exception) {
        // TODO: Log exception
    }
    return false
}

/**
 * The mailto: URI has no address, so the recipient travels in EXTRA_EMAIL. Exceptions from
 * startActivity reach the caller here, unlike sendSms.
 */
internal fun Context.sendEmail(email: String, subject: String = "", text: String = ""): Boolean {
    Intent(Intent.ACTION_SENDTO).run {
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        if (subject.isNotBlank())
            putExtra(Intent.EXTRA_SUBJECT, subject)
        if (text.isNotBlank())
            putExtra(Intent.EXTRA_TEXT, text)
        if (resolveActivity(packageManager) != null) {
            startActivity(this)
            return true
        }
    }
    return false
}

internal fun Context.convertDpToPx(dp: Float): Int {
    // Rounds to the nearest pixel: 16dp at density 2.625 gives 42.
    return (dp * resources.displayMetrics.density).roundToInt()
}

/**
 * Builds a UUID from two hashes. The high half hashes a digit string of "35" plus each Build
 * field's length mod 10. The low half hashes ANDROID_ID. The result is the fixed default when the
 * receiver is null or the lookup throws.
 */
internal fun Context?.getDeviceUUID(): String {
    val defaultValue = "00000000-0000-0000-0000-000000000000"
    return this?.let {
        // Each length contributes one digit, so a BOARD of 7 characters adds "7" and one of 12
        // adds "2".
        val buildFieldDigits = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 +
                Build.TYPE.length % 10 + Build.USER.length % 10
        
        try {
            val androidId = Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ANDROID_ID
            )
            UUID(buildFieldDigits.hashCode().toLong(), androidId.hashCode().toLong()).toString()
        } catch (e: Exception) {
            return defaultValue
        }
        
    } ?: defaultValue
}

/**
 * These density tests use exact float equality, and a null context yields false, since null never
 * equals a Float.
 */
internal fun Context?.isLdpi(): Boolean =
        this?.resources?.displayMetrics?.density == 0.75f

internal fun Context?.isMdpi(): Boolean =
        this?.resources?.displayMetrics?.density == 1f

internal fun Context?.isHdpi(): Boolean =
        this?.resources?.displayMetrics?.density == 1.5f

internal fun Context?.isXhdpi(): Boolean =
        this?.resources?.displayMetrics?.density == 2f

internal fun Context?.isXxhdpi(): Boolean =
        this?.resources?.displayMetrics?.density == 3f

internal fun Context?.isXxxhdpi(): Boolean =
        this?.resources?.displayMetrics?.density == 4f

internal fun Context?.isNeoTouch(): Boolean =
        this?.run { isMdpi(); false } ?: false

internal fun Context?.isKhumoPrint(): Boolean =
        false
