/*
 * Drives a running FlutterActivity from text commands. Each input line runs either a core command
 * (call, listen, wait, quit) or is offered to each Commands part in turn. After every line the
 * main looper is drained, so work that the command posted runs before the next line. Messages go
 * into the engine's DartExecutor as if they came from Dart, and each gets a number so that its
 * reply can be matched. Whatever the app sends towards Dart reaches the hook set in init and is
 * printed decoded. Every part writes its output through print.
 */
package cloud.soltatix.start

import android.app.Activity
import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.plugin.common.StringCodec
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.PrintStream
import java.nio.ByteBuffer
import java.time.Duration

/**
 * The console: plays the Dart side of the engine (and the person at the device) one command a line,
 * and prints each reply. No logic of the app is here.
 */
class Console(private val out: PrintStream) {
    /**
     * Set at the start of run; engine and everything the part commands do with the activity depend
     * on it, so they may only be used after that.
     */
    lateinit var activity: Activity
        private set
    val engine: FlutterEngine get() = (activity as FlutterActivity).flutterEngine
    /**
     * Counts every send, including those that find no handler, so each reply is printed with its
     * request's id, such as [3].
     */
    private var calls = 0

    /** The commands of each part of the app, tried in order after the core ones. */
    private val partCommands: List<Commands> = listOf(ServerCommands(this), HardwareCommands(this), AppsCommands(this), NetworkCommands(this), ReaderCommands(this),
        ScreenCommands(this), SdkCommands(this), MiuraCommands(this))

    init {
        DartExecutor.setDartSide { executor, channel, message -> print("dart <- ${engineName(executor)}$channel: ${decode(message)}") }
    }

    /** Reads commands until the input ends or a quit command. */
    fun run(activity: Activity, input: BufferedReader) {
        this.activity = activity
        print("started ${activity.javaClass.name}")
        idle()
        while (true) {
            // readLine returns null at the end of the input, which ends the session the same way
            // quit does.
            val line = input.readLine() ?: break
            val text = line.trim()
            // Blank lines and lines starting with # are skipped, so input files can carry
            // comments.
            if (text.isEmpty() || text.startsWith("#")) continue
            val words = text.split(Regex("\\s+"), limit = 2)
            // A failing command is printed and the session goes on; the looper is drained
            // afterwards either way.
            try {
                if (!command(words[0], words.getOrNull(1)?.trim() ?: "")) break
            } catch (e: Exception) {
                print("failed: $e")
            }
            idle()
        }
    }

    /** Runs one command; false ends the session. */
    private fun command(name: String, rest: String): Boolean {
        when (name) {
            "call" -> {
                // limit = 3 keeps the JSON after the method in one piece even when it holds
                // spaces.
                val parts = rest.split(Regex("\\s+"), limit = 3)
                require(parts.size >= 2) { "usage: call <channel> <method> [json]" }
                call(parts[0], parts[1], Values.parse(parts.getOrNull(2)))
            }
            "listen" -> listen(rest)
            "wait" -> waitFor(rest.toLongOrNull() ?: 0L)
            "quit", "exit" -> return false
            else -> if (partCommands.none { it.run(name, rest) }) print("unknown command: $name")
        }
        return true
    }

    /** Sends a message to the app's handler of a channel as Dart would, and prints the reply. */
    fun send(channel: String, label: String, message: ByteBuffer, executor: DartExecutor = engine.dartExecutor, show: (ByteBuffer?) -> String) {
        val id = ++calls
        // Checked first so that a channel with no registered handler is reported at once under its
        // id.
        if (!executor.hasMessageHandler(channel)) {
            print("[$id] no handler on $channel")
            return
        }
        // The reply may come after the looper has been drained, so the id ties it back to its
        // request.
        executor.dispatchMessageFromDart(channel, message) { reply -> print("[$id] $label " + show(reply)) }
    }

    fun call(channel: String, method: String, arguments: Any?, executor: DartExecutor = engine.dartExecutor) =
        send(channel, method, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, arguments)), executor, ::envelope)

    fun envelope(reply: ByteBuffer?): String {
        // A null reply is how a Flutter method handler says it does not implement the method.
        if (reply == null) return "not implemented"
        // decodeEnvelope throws FlutterException for an error envelope, and the printed details
        // are cut to 300 characters.
        return try {
            "-> " + Values.show(StandardMethodCodec.INSTANCE.decodeEnvelope(reply))
        } catch (e: FlutterException) {
            "error ${e.code}: ${e.message} ${Values.show(e.details).take(300)}"
        }
    }

    private fun listen(channel: String) {
        val executor = engine.dartExecutor
        executor.setDartMessageHandler(channel) { message, _ ->
            print("event $channel " + if (message == null) "end of stream" else envelope(message))
        }
        // Sent only after the handler is set, so events that the app emits right away are not
        // missed.
        call(channel, "listen", null)
    }

    fun waitFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            // the looper's clock moves on with the time, so that delayed work comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The sleep lets background threads progress in real time. This is a do-while loop, so
            // wait 0 still runs one 10 ms round, and wait 1100 runs about 110 rounds.
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun engineName(executor: DartExecutor): String {
        val index = FlutterEngine.liveEngines().indexOfFirst { it.dartExecutor === executor }
        // Index 0 and an executor that is not found (-1) both get no prefix, so only the engines
        // after the first are named.
        return if (index <= 0) "" else "engine $index: "
    }

    fun decode(message: ByteBuffer?): String {
        if (message == null) return "(empty)"
        return try {
            // Decoding tries a method call, then a standard message, then text. duplicate() gives
            // each attempt its own position, so a failed attempt does not use up the buffer for
            // the next one.
            StandardMethodCodec.INSTANCE.decodeMethodCall(message.duplicate()).let { "${it.method} ${Values.show(it.arguments)}" }
        } catch (e: RuntimeException) {
            try {
                Values.show(StandardMessageCodec.INSTANCE.decodeMessage(message.duplicate()))
            } catch (e: RuntimeException) {
                val text = StringCodec.INSTANCE.decodeMessage(message.duplicate())
                // Text with any character outside printable ASCII is shown only as its byte count.
                if (text.all { it in ' '..'~' }) text else "bytes(${message.remaining()})"
            }
        }
    }

    /**
     * Synchronized so that lines printed from different threads never interleave; flushing puts
     * each line out at once.
     */
    @Synchronized
    fun print(text: String) {
        out.println(text)
        out.flush()
    }
}
