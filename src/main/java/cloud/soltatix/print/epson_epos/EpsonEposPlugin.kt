package cloud.soltatix.print.epson_epos

import cloud.soltatix.print.models.Printer
import com.epson.epos2.discovery.DeviceInfo

fun DeviceInfo.toPrinter(): Printer {
    // A non-empty Bluetooth address marks a Bluetooth device; otherwise the IP and MAC addresses
    // are used.
    return if (bdAddress.isNotEmpty()) {
        Printer(
                "Bluetooth",
                "Epson",
                deviceName,
                deviceName,
                bdAddress,
                bdAddress,
                bdAddress)
    } else
        Printer(
                "Network",
                "Epson",
                deviceName,
                deviceName,
                ipAddress,
                macAddress,
                macAddress)
}
