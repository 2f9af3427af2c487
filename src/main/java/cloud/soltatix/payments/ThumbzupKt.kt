@file:JvmName("ThumbzupKt")

package cloud.soltatix.payments

/**
 * A null version, from a missing app or an unparseable name, reports false.
 */
val AppPackageInfo.supportsNoAuth: Boolean get() {
    return version != null && version >= Thumbzup.minimumSupportedVersionForNoAuth;
}
/**
 * Shares the no-auth threshold.
 */
val AppPackageInfo.supportsGetLastTransactionWithTransactionUuid: Boolean get() {
    return version != null && version >= Thumbzup.minimumSupportedVersionForNoAuth;
}
