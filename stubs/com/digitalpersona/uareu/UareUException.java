// Stand-in for DigitalPersona U.are.U (com.digitalpersona.uareu, a vendor SDK with native code, not served
// by any registry): the members this app calls.
package com.digitalpersona.uareu;

public class UareUException extends Exception {
    /**
     * Only a message here; the SDK's exception also carries an error code.
     */
    public UareUException(String message) {
        super(message);
    }
}
