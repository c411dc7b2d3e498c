/*
 * Checked exception the factory throws for any protocol code other than 0 (http_json).
 */
package com.zalvino.blockbox.bbcommunication.exceptions;

public class BBUnknownServiceProtocolException extends Exception {
    private static final long serialVersionUID = 1L;

    public BBUnknownServiceProtocolException() {
    }

    public BBUnknownServiceProtocolException(String msg) {
        super(msg);
    }
}
