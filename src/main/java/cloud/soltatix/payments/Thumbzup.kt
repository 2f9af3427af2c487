package cloud.soltatix.payments

class Thumbzup {
    companion object {
        /**
         * Threshold used by both capability checks on AppPackageInfo.
         */
        val minimumSupportedVersionForNoAuth = Version("1.1.167");
    }
}
