package cloud.soltatix.scan.usb

import android.hardware.usb.UsbDevice

const val VENDOR_ID_NEWLAND = 7851

fun UsbDevice.isSupported(): Boolean {
    // True only for the recognized vendor with one of the three listed product ids.
    return isVendorRecognized() && isProductSupported()
}

fun UsbDevice.isVendorRecognized(): Boolean {
    return vendorId == VENDOR_ID_NEWLAND
}

fun UsbDevice.isProductSupported(): Boolean {
    if (productId == 9488) return true
    if (productId == 6672) return true
    if (productId == 7184) return true
    return false
}

/*
    returns true when the usb device requires configuration changes
    to be acknowledged as a supported POS USB scanner
*/
val UsbDevice.requiresConfiguration: Boolean get() {
    // The product ids here differ from those in isProductSupported, so a device is never both
    // supported and in need of configuration.
    if (!isVendorRecognized()) return false
    if (productId == 9475) return true
    if (productId == 9478) return true
    if (productId == 6659) return true
    if (productId == 6662) return true
    if (productId == 6690) return true
    if (productId == 7174) return true
    return false
}
