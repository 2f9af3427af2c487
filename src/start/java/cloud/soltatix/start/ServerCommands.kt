/*
 * Owns one StandInServer for the session. Construction starts it and points the app's server URL
 * property at it. `server` lines then add users, readers, features, updates and cloud terminals,
 * or switch approval and cloud stepping, and each change is echoed. Users are looked up by the
 * email or mobile they were added with, and unknown subcommands print the usage instead of
 * failing.
 */
package cloud.soltatix.start

import cloud.soltatix.server.StandInServer
import com.melvavik.cloud.payments.client.api.v1.TerminalModel
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY
import java.io.File

/**
 * The stand-in server (core, terminal and cloud-terminal APIs): started with the session, so the app's
 * service URLs point at it from the start; the console holds its users, readers and cloud terminals
 * and sets its approval and the cloud terminals' clock.
 */
class ServerCommands(console: Console) : Commands(console) {
    /**
     * Set by the first start(), which init runs, so running() finds it on every command.
     */
    private var server: StandInServer? = null

    init {
        start()
    }

    override fun run(name: String, rest: String): Boolean {
        if (name != "server") return false
        // Empty words are dropped, so extra spaces never produce empty arguments.
        val words = rest.split(Regex("\\s+")).filter { it.isNotEmpty() }
        when (words.firstOrNull()) {
            "start" -> start()
            "approve" -> running().apply { approve = true; signatureRequired = words.getOrNull(1) == "signature" }
                .also { console.print("server: approving" + if (it.signatureRequired) " with signature" else "") }
            "decline" -> running().apply { approve = false }.also { console.print("server: declining") }
            "user" -> {
                require(words.size >= 3) { "usage: server user <email|mobile> <password> [name]" }
                // Words after the password form the display name; without them the login is used,
                // so `server user me pw` names the user "me".
                val name = words.drop(3).joinToString(" ").ifEmpty { words[1] }
                val user = running().addUser(words[1], words[2], name)
                console.print("server: user ${user.login} merchant ${user.merchantId}")
            }
            "reader" -> {
                require(words.size == 5) { "usage: server reader <email|mobile> <serial> <manufacturer> <model>" }
                val user = running().user(words[1]) ?: throw IllegalArgumentException("no user ${words[1]}")
                running().addReader(user, words[2], words[3], words[4])
                console.print("server: reader ${words[2]} for ${user.login}")
            }
            "feature" -> {
                require(words.size == 4) { "usage: server feature <email|mobile> <feature type> on|off" }
                val user = running().user(words[1]) ?: throw IllegalArgumentException("no user ${words[1]}")
                // Stores true only for `on`; any other fourth word stores false.
                user.features[words[2]] = words[3] == "on"
                console.print("server: features of ${user.login} ${user.features}")
            }
            "update" -> {
                require(words.size in 4..5) { "usage: server update <file> <type> <version> [automatic|required|optional]" }
                // The kind defaults to optional, and the server reports the file's md5 back.
                val update = running().addUpdate(File(words[1]), words[2], words[3], words.getOrNull(4) ?: "optional")
                console.print("server: update ${update.type} ${update.version} md5 ${update.md5}")
            }
            "cloud-terminal" -> {
                require(words.size in 3..4) { "usage: server cloud-terminal <email|mobile> <serial> [neo_touch|khumo|khumo_print]" }
                val user = running().user(words[1]) ?: throw IllegalArgumentException("no user ${words[1]}")
                // The model defaults to khumo_print and is uppercased to match the enum constant,
                // so `neo_touch` becomes NEO_TOUCH; an unknown model makes valueOf throw.
                val model = TerminalModel.valueOf(words.getOrElse(3) { "khumo_print" }.uppercase())
                running().cloud.addTerminal(user, words[2], model)
                console.print("server: cloud terminal ${words[2]} ($model) for ${user.login}")
            }
            "cloud" -> with(running().cloud) {
                // `approve` and `decline` set the cloud approval, `next` advances one step, `tip`
                // takes cents and `step` sets an automatic step interval. The summary printed
                // afterwards shows the resulting state.
                when (words.getOrNull(1)) {
                    "approve", "decline" -> approve = words[1] == "approve"
                    "next" -> next()
                    "tip" -> tip(words.getOrNull(2)?.toLongOrNull() ?: throw IllegalArgumentException("usage: server cloud tip <cents>"))
                    "step" -> stepMillis = words.getOrNull(2)?.toLongOrNull() ?: throw IllegalArgumentException("usage: server cloud step <ms>")
                    else -> throw IllegalArgumentException("usage: server cloud approve|decline|next|step <ms>|tip <cents>")
                }
                // A step interval above zero means steps run on their own; zero or less means they
                // wait for `server cloud next`.
                console.print("server: cloud payments " + (if (approve) "approved" else "declined") +
                    if (stepMillis > 0) ", a step every $stepMillis ms" else ", steps on 'server cloud next'")
            }
            "show" -> running().show().ifEmpty { listOf("server: nothing kept") }.forEach { console.print(it) }
            else -> console.print("usage: server start|approve [signature]|decline|user|reader|feature|update|cloud-terminal|cloud|show")
        }
        return true
    }

    /** Starts the server (once) and points the app's core, terminal and cloud URLs at it. */
    private fun start() {
        // Reuses a server that is already running, so `server start` after startup only sets the
        // URL property again and prints it.
        val started = server ?: StandInServer().start().also { server = it }
        // Set on every start so the app's service URLs resolve to this server.
        System.setProperty(SERVER_URL_PROPERTY, started.url)
        console.print("server: ${started.url}")
    }

    private fun running() = server ?: throw IllegalStateException("server not started")
}
