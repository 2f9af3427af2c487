/*
 * Holds the channel name strings for the Yoco and Tj payment integrations: each nested class
 * groups its methods and events channels, and only Yoco also has a callbacks channel.
 */
package cloud.soltatix.payments

class ChannelDefinitions {
    class Yoco {
        companion object {
            const val Methods = "cloud.soltatix/payments/yoco/methods";
            const val Events = "cloud.soltatix/payments/yoco/events";
            const val CallbackMethods = "cloud.soltatix/payments/yoco/callbacks";
        }
    }

    class Tj {
        companion object {
            const val Methods = "cloud.soltatix/payments/tj/methods";
            const val Events = "cloud.soltatix/payments/tj/events";
        }
    }
}
