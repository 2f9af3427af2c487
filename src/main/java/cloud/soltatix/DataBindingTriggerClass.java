/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package cloud.soltatix;

public class DataBindingTriggerClass {
}
