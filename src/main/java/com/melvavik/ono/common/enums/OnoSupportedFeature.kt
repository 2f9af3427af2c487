package com.melvavik.ono.common.enums

/**
 * OnoSupportedFeature represents a feature supported by the SDK,
 * identified by its [featureType] key.
 */
enum class OnoSupportedFeature(val featureType: String) {
    /**
     * Enum names may change freely. The featureType string is the identifying key.
     */
    CLOUD_INTEGRATION_KHUMO_PRINT("paymentSdkCloudIntegrationKhumoPrint"),
    CLOUD_INTEGRATION_KHUMO("paymentSdkCloudIntegrationKhumo"),
    AUTO_VOID_ON_RECOVERY("paymentSdkAutoVoidOnRecovery")
}
