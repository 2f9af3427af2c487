package cloud.soltatix.biometrics

/**
 * Compare with vendorId from getAsReaderSpecifications, which widens the value to Long.
 */
const val VENDOR_ID_DIGITAL_PERSONA = 0x05ba
