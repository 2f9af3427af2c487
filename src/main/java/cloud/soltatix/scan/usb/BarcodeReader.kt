/*
 * Declares an empty class with no members, state or behaviour.
 */
package cloud.soltatix.scan.usb

class BarcodeReader
