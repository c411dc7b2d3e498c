/*
 * Checked exception for a callback class that cannot be found, with an optional message.
 */
package com.zalvino.blockbox.bbcommunication.exceptions;

public class BBCallbackClassNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public BBCallbackClassNotFoundException() {
    }

    public BBCallbackClassNotFoundException(String msg) {
        super(msg);
    }
}
