/*
 * Wraps a validated dotted numeric version string and orders versions part by part, so equality
 * follows numeric comparison rather than the text.
 */
package cloud.soltatix.payments

class Version(version: String?) : Comparable<Version?> {
    private val version: String

    init {
        if (version == null) {
            throw IllegalArgumentException("Version can not be null")
        }
        // Only digit groups joined by single dots pass, so "1.2.3" is accepted while "1.2-beta",
        // "1..2" or "" throw.
        if (!version.matches(Regex("[0-9]+(\\.[0-9]+)*"))) {
            throw IllegalArgumentException("Invalid version format")
        }
        this.version = version
    }

    fun get(): String {
        return this.version
    }

    // Compares dot-separated parts numerically; missing parts count as 0
    override fun compareTo(other: Version?): Int {
        // A null other ranks below any version.
        if (other === null) return 1;
        val thisParts = this.get().split(".")
        val thatParts = other.get().split(".")
        // Example: "1.2" against "1.1.167" compares three parts; at index 1, 2 > 1 returns 1
        // before the third part is read.
        val length = maxOf(thisParts.size, thatParts.size)
        for (i in 0 until length) {
            val thisPart = if (i < thisParts.size) thisParts[i].toInt() else 0
            val thatPart = if (i < thatParts.size) thatParts[i].toInt() else 0
            if (thisPart < thatPart) return -1
            if (thisPart > thatPart) return 1
        }
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other === null) return false
        if (javaClass != other.javaClass) return false
        return compareTo(other as Version) == 0
    }

    override fun hashCode(): Int {
        return version.hashCode()
    }
}
