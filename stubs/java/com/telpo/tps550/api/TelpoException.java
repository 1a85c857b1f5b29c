/*
 * Stand-in for the Telpo SDK's exception (the SDK is not served anywhere).
 */
package com.telpo.tps550.api;

public class TelpoException extends Exception {

    public TelpoException() {
    }

    public TelpoException(String message) {
        super(message);
    }
}
