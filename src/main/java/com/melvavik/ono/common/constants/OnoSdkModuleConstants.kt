/*
 * Lists the SDK's terminal modules by the fully qualified names of their module class and service
 * provider class. The names are kept as strings, so nothing here refers to those classes directly.
 * Each module is a singleton that implements ModuleInfo, and values gathers all six into one set.
 */
package com.melvavik.ono.common.constants

object OnoSdkModuleConstants {

    /**
     * The set holds object instances, so equality is identity and each module appears once. A new
     * ModuleInfo object must be added here as well, or iterating over values will skip it.
     */
    val values: Set<ModuleInfo> = setOf(INTEGRATED, GARDAZO, DATECS, MIURA, BLUETOOTH, CLOUDCLIENT)

    object INTEGRATED : ModuleInfo {
        override val moduleClass = "com.melvavik.ono.android.integrated.terminal.IntegratedTerminalModule"
        override val serviceProviderClass = "com.melvavik.ono.android.integrated.terminal.GetIntegratedTerminalService"
    }

    object GARDAZO : ModuleInfo {
        override val moduleClass = "com.melvavik.ono.common.gardazo.GardazoModule"
        override val serviceProviderClass = "com.melvavik.ono.android.gardazo.GetGardazoService"
    }

    object DATECS : ModuleInfo {
        override val moduleClass = "com.melvavik.ono.common.datecs.DatecsModule"
        override val serviceProviderClass = "com.melvavik.ono.android.datecs.GetDatecsService"
    }

    object MIURA : ModuleInfo {
        override val moduleClass = "com.melvavik.ono.common.miura.MiuraModule"
        override val serviceProviderClass = "com.melvavik.ono.android.miura.GetMiuraService"
    }

    object BLUETOOTH : ModuleInfo {
        override val moduleClass = "com.melvavik.ono.common.bluetooth.BluetoothModule"
        override val serviceProviderClass = "com.melvavik.ono.android.bluetooth.GetBluetoothService"
    }

    object CLOUDCLIENT : ModuleInfo {
        override val moduleClass = "com.melvavik.ono.common.cloud.client.CloudClientModule"
        override val serviceProviderClass = "com.melvavik.ono.android.cloud.client.GetCloudClientService"
    }

    interface ModuleInfo {
        val moduleClass: String
        val serviceProviderClass: String
    }
}
