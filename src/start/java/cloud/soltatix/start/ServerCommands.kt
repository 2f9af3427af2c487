package cloud.soltatix.start

import cloud.soltatix.server.StandInServer
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY
import java.io.File

/**
 * The stand-in server (core and terminal APIs): started with the session, so the app's service URLs
 * point at it from the start; the console holds its users and readers and sets its approval.
 */
class ServerCommands(console: Console) : Commands(console) {
    private var server: StandInServer? = null

    init {
        start()
    }

    override fun run(name: String, rest: String): Boolean {
        if (name != "server") return false
        val words = rest.split(Regex("\\s+")).filter { it.isNotEmpty() }
        when (words.firstOrNull()) {
            "start" -> start()
            "approve" -> running().apply { approve = true; signatureRequired = words.getOrNull(1) == "signature" }
                .also { console.print("server: approving" + if (it.signatureRequired) " with signature" else "") }
            "decline" -> running().apply { approve = false }.also { console.print("server: declining") }
            "user" -> {
                require(words.size >= 3) { "usage: server user <email|mobile> <password> [name]" }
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
            "update" -> {
                require(words.size in 4..5) { "usage: server update <file> <type> <version> [automatic|required|optional]" }
                val update = running().addUpdate(File(words[1]), words[2], words[3], words.getOrNull(4) ?: "optional")
                console.print("server: update ${update.type} ${update.version} md5 ${update.md5}")
            }
            "show" -> running().show().ifEmpty { listOf("server: nothing kept") }.forEach { console.print(it) }
            else -> console.print("usage: server start|approve [signature]|decline|user|reader|update|show")
        }
        return true
    }

    /** Starts the server (once) and points the app's core, terminal and cloud URLs at it. */
    private fun start() {
        val started = server ?: StandInServer().start().also { server = it }
        System.setProperty(SERVER_URL_PROPERTY, started.url)
        console.print("server: ${started.url}")
    }

    private fun running() = server ?: throw IllegalStateException("server not started")
}
