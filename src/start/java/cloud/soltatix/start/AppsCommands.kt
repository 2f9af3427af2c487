/*
 * Handles the install, reply and broadcast commands and reports what the app launches. Activities
 * arrive through an IntentMonitorRegistry callback, which also keeps the last one so that reply
 * can answer it. Services have no such hook, so showServices compares Robolectric's list of
 * started services with a running count. It does this on each main-looper idle and before each
 * command that reaches run.
 */
package cloud.soltatix.start

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import androidx.test.runner.intent.IntentCallback
import androidx.test.runner.intent.IntentMonitorRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Other apps (TJ Pay, Thumbzup, PHOS): the console installs them, answers the activity that the app
 * started for a result, and sends their broadcasts. Each activity or service that the app starts is
 * printed with its action, component and extras.
 */
class AppsCommands(console: Console) : Commands(console) {
    /**
     * Holds the last activity started and not yet answered; reply clears it, so each start is
     * answered at most once.
     */
    private var started: Intent? = null
    /**
     * Counts the started services already printed, and showServices skips that many. For example,
     * with 3 printed and 5 in the list, it prints the last 2 and the count becomes 5.
     */
    private var services = 0
    /** Held here: the monitor keeps its callbacks weakly. */
    private val onStart = IntentCallback { intent ->
        started = intent
        console.print("app starts activity ${show(intent)}")
    }

    init {
        IntentMonitorRegistry.getInstance().addIntentCallback(onStart)
        // Returning true keeps the idle handler registered, so the check runs every time the main
        // looper goes idle.
        Looper.getMainLooper().queue.addIdleHandler { showServices(); true }
    }

    /** Services have no monitor: those started since the last look, when the looper has run or before a command of these. */
    private fun showServices() = shadowOf(RuntimeEnvironment.getApplication()).allStartedServices.drop(services).forEach {
        services++
        console.print("app starts service ${show(it)}")
    }

    override fun run(name: String, rest: String): Boolean {
        showServices()
        // limit = 2 keeps everything after the first word whole, even JSON with spaces in it. The
        // filter drops the empty word that splitting an empty rest yields.
        val words = rest.split(Regex("\\s+"), limit = 2).filter { it.isNotEmpty() }
        // The extras are lazy, so install never parses its second word, and a missing second word
        // gives null extras.
        val extras by lazy { (Values.parse(words.getOrNull(1)) as Map<*, *>?)?.let(::bundle) }
        when (name) {
            "install" -> {
                require(words.isNotEmpty()) { "usage: install <package> [versionName]" }
                shadowOf(console.activity.packageManager).installPackage(PackageInfo().apply {
                    packageName = words[0]
                    versionName = words.getOrNull(1)
                    applicationInfo = ApplicationInfo().apply { packageName = words[0] }
                })
                console.print("installed ${words[0]} ${words.getOrNull(1) ?: ""}")
            }
            "reply" -> {
                require(words.isNotEmpty()) { "usage: reply <resultCode|ok|canceled> [json extras]" }
                val request = started ?: throw IllegalStateException("no activity was started")
                // Any word other than ok or canceled must be an integer. If it is not, toInt
                // throws and the console prints the failure.
                val code = when (words[0]) { "ok" -> Activity.RESULT_OK; "canceled" -> Activity.RESULT_CANCELED; else -> words[0].toInt() }
                // The request is cleared before the result is delivered, so a second reply without
                // a new start fails with no activity was started.
                started = null
                shadowOf(console.activity).receiveResult(request, code, extras?.let { Intent().putExtras(it) })
            }
            "broadcast" -> {
                require(words.isNotEmpty()) { "usage: broadcast <action> [json extras]" }
                console.activity.sendBroadcast(Intent(words[0]).apply { extras?.let { putExtras(it) } })
            }
            else -> return false
        }
        return true
    }

    /** JSON as the other app's extras: objects become bundles, whole numbers longs. */
    private fun bundle(json: Map<*, *>): Bundle = Bundle().apply {
        // Recurses into nested objects. A null JSON value is stored as a null string under its
        // key.
        json.forEach { (key, value) ->
            when (value) {
                is Map<*, *> -> putBundle(key.toString(), bundle(value))
                is Boolean -> putBoolean(key.toString(), value)
                is Int, is Long -> putLong(key.toString(), (value as Number).toLong())
                is Double -> putDouble(key.toString(), value)
                else -> putString(key.toString(), value?.toString())
            }
        }
    }

    private fun show(intent: Intent) =
        "action=${intent.action} component=${intent.component?.flattenToShortString()} extras=${show(intent.extras)}"

    @Suppress("DEPRECATION")
    private fun show(extras: Bundle?): String = extras?.keySet()?.sorted()?.joinToString(",", "{", "}") {
        // Nested bundles are printed the same way, in braces with sorted keys.
        Values.show(it) + ":" + extras.get(it).let { value -> if (value is Bundle) show(value) else Values.show(value) }
    } ?: "{}"
}
