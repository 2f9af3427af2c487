/*
 * Lets owners tear down different objects through one common close call.
 */
package cloud.soltatix.util

interface IClosable {
    fun close()
}
