/*
 * Sets the minimum Thumbzup version and exposes two AppPackageInfo checks that both compare
 * against it; an unknown version always yields false.
 */
package cloud.soltatix.payments

class Thumbzup {
    companion object {
        val minimumSupportedVersionForNoAuth = Version("1.1.167");
    }
}

val AppPackageInfo.supportsNoAuth: Boolean get() {
    return version != null && version >= Thumbzup.minimumSupportedVersionForNoAuth;
}
val AppPackageInfo.supportsGetLastTransactionWithTransactionUuid: Boolean get() {
    return version != null && version >= Thumbzup.minimumSupportedVersionForNoAuth;
}
