/*
 * Installs a Keystore provider through AndroidKeyStoreProvider every time Robolectric sets up
 * application state, so app code finds one.
 */
package cloud.soltatix.start

import cloud.soltatix.host.AndroidKeyStoreProvider
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * What the Android host has and Robolectric lacks, put in place before each app (the start's and
 * each test's) is set up: the Android Keystore.
 */
class AndroidHost : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = AndroidKeyStoreProvider.install()
}
