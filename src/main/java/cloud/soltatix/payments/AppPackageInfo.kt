package cloud.soltatix.payments

import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import timber.log.Timber

/**
 * Describes one payment app. packageInfo and version are null when the app is absent. Version
 * alone may be null for an installed app.
 */
class AppPackageInfo(val packageName: String, val intentName: String, val packageInfo: PackageInfo?,val version:Version?) {
    fun isInstalled(): Boolean {
        return packageInfo != null
    }
    companion object {
        /**
         * Never throws for a missing package: NameNotFoundException is logged and becomes a
         * not-installed result. Other exceptions from getPackageInfo still propagate.
         */
        fun fromPackageName(packageName: String, packageManager: PackageManager, intentName: String): AppPackageInfo {
            return try {
                // Get the PackageInfo for the package
                val packageInfo = packageManager.getPackageInfo(packageName, 0)

                // An unparseable version name leaves the version unknown
                val version: Version? = try {
                    // A null versionName is rejected by Version, so this catch covers it too.
                    Version(packageInfo.versionName);
                } catch (e: Exception) {
                    null;
                }

                AppPackageInfo(packageName, intentName, packageInfo, version)
            } catch (e: PackageManager.NameNotFoundException) {
                // Log the error if the package is not found
                Timber.e(e)

                // Return an AppPackageInfo object with null PackageInfo to indicate the package is not found
                AppPackageInfo(packageName, intentName, null, null)
            }
        }
    }
}
