/*
 * Checked exception for a reply whose id is not recognised, with an optional message.
 */
package com.zalvino.blockbox.bbcommunication.exceptions;

public class BBUnknownReplyIdException extends Exception {
    private static final long serialVersionUID = 1L;

    public BBUnknownReplyIdException() {
    }

    public BBUnknownReplyIdException(String msg) {
        super(msg);
    }
}
