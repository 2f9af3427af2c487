/*
 * Channel-name constants grouped by feature, with one nested class per area holding its strings in
 * a companion object, so callers write names such as ChannelDefinitions.Scan.Events. Every value
 * starts with cloud.soltatix/ followed by slash-separated segments.
 */
package cloud.soltatix.hardware

class ChannelDefinitions {
    class MultiDisplay {
        companion object {
            const val Methods = "cloud.soltatix/multi-display/methods"
            const val SecondaryDisplayMethods = "cloud.soltatix/multi-display/secondary-display/methods"
            const val SecondaryDisplayMethodsProxy = "cloud.soltatix/multi-display/secondary-display/methods/proxy"
        }
    }

    class Biometrics {
        companion object {
            const val Events = "cloud.soltatix/biometrics/events"
            const val Methods = "cloud.soltatix/biometrics/methods"

        }
    }

    class Scan {
        companion object {
            const val Events = "cloud.soltatix/scan/events"
            const val Methods = "cloud.soltatix/scan/methods"
            const val UsbDeviceAttached = "cloud.soltatix/scan/usb/device/attached"
            const val UsbDeviceDetached = "cloud.soltatix/scan/usb/device/detached"
        }
    }

    class Print {
        companion object {
            const val Methods = "cloud.soltatix/print/methods"

            const val EpsonMethods = "cloud.soltatix/print/epson/methods"
            const val EpsonEvents = "cloud.soltatix/print/epson/events"
            /**
             * CallbackMethods sits under the epson path even though its name does not mention
             * Epson.
             */
            const val CallbackMethods = "cloud.soltatix/print/epson/callbacks"
        }
    }
}
