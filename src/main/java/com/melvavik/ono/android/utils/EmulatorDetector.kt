/*
 * Guesses whether the app runs on an emulator by combining four checks: Build field patterns,
 * properties read through reflection, the text of /proc/cpuinfo and a network interface named
 * eth0. The answer is computed once, while the detector is constructed. The file, interface and
 * property checks swallow their exceptions and report no match instead of failing construction.
 */
package com.melvavik.ono.android.utils

import android.content.Context
import android.os.Build
import java.io.BufferedReader
import java.io.FileReader
import java.lang.reflect.Method
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration

class EmulatorDetector(
    private val context: Context
) {
    /**
     * Short-circuit OR: the checks run in this order and stop at the first true one, so the
     * property, file and interface reads are skipped when Build fields already match. As a
     * property initializer it runs after context is assigned, which hasQemuBuildProps needs.
     */
    val isEmulator = hasEmulatorBuildProp() || hasQemuBuildProps() || hasQemuCpuInfo() || hasEth0Interface()

    private fun hasEth0Interface(): Boolean {
        try {
            val interfaces: Enumeration<NetworkInterface> =
                NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                // Only the exact name eth0 counts; a SocketException while listing interfaces
                // yields false.
                if (networkInterface.name == "eth0") {
                    return true
                }
            }
        } catch (e: SocketException) {

        }
        return false
    }

    private fun hasQemuCpuInfo(): Boolean {
        try {
            // The match is case-sensitive, so a line must contain "Goldfish" with a capital G; an
            // unreadable file or any other exception yields false.
            val br = BufferedReader(FileReader("/proc/cpuinfo"))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                if (line!!.contains("Goldfish")) return true
            }
            return false
        } catch (e: Exception) {

        }
        return false
    }

    /**
     * Loads the named class through the context's class loader and invokes its get(String) method
     * with propName. Any failure, such as a missing class or method, an invocation error or a
     * non-String result in the cast, returns an empty string, so every comparison against that
     * property is false.
     */
    private fun getProp(ctx: Context, propName: String?): String {
        var line = ""
        try {
            val clz: Class<*> = ctx.classLoader.loadClass("android.os.properties")
            val method: Method = clz.getMethod("get", String::class.java) //throws NoSuchMethodException

            line = method.invoke(clz, propName) as String // throws IllegalAccessException

            return line
        } catch (e: Exception) {

        }
        return ""
    }

    private fun hasQemuBuildProps(): Boolean {
        // getProp runs once per comparison, so ro.hardware can be read twice. A ro.secure value of
        // "0" also counts as an emulator sign.
        val builds = ("goldfish" == getProp(context, "ro.hardware")
                || "ranchu" == getProp(context, "ro.hardware")
                || "generic" == getProp(context, "ro.product.device")
                || "1" == getProp(context, "ro.kernel.qemu")
                || "0" == getProp(context, "ro.secure"))

        return builds
    }

    private fun hasEmulatorBuildProp(): Boolean {
        // Any single match marks the device as an emulator. Substring terms are broad: "sdk" in
        // MODEL or PRODUCT matches a MODEL such as "my_sdk_phone". The final clause counts an
        // android-build user only when MANUFACTURER does not contain Google.
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.BOARD.contains("unknown")
                || Build.ID.contains("FRF91")
                || Build.MANUFACTURER.contains("unknown")
                || Build.SERIAL == null
                || Build.TAGS.contains("test-keys")
                || (Build.USER.contains("android-build") && !Build.MANUFACTURER.contains("Google")))
    }


}
