/*
 * Checked exception for an unexpected HTTP status code. The Unity wrapper maps it to code -5.
 */
package com.zalvino.blockbox.bbcommunication.exceptions;

public class BBConnectionIncorrectStatusCodeException extends Exception {
    private static final long serialVersionUID = 1L;

    public BBConnectionIncorrectStatusCodeException() {
    }

    public BBConnectionIncorrectStatusCodeException(String msg) {
        super(msg);
    }
}
