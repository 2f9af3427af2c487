package cloud.soltatix.start

/** Console commands that one part of the app needs (its devices, other apps, its SDK calls). */
abstract class Commands(protected val console: Console) {
    /** Runs the command if it is one of this part's; false when the name is not. */
    abstract fun run(name: String, rest: String): Boolean
}
