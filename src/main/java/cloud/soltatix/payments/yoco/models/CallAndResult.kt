package cloud.soltatix.payments.yoco.models

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Bundles a FlutterPlugin call, its result, the uuid that was injected into the sdk
 * And an optional reply handler for receiving activity results from the sdk
 */
data class CallAndResult(
    val uuid: String,
    val call: MethodCall,
    val result: MethodChannel.Result,
    var reply: ((ActivityResult) -> Unit)? = null
)
