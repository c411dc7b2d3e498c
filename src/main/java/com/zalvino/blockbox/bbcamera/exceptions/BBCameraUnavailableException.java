package com.zalvino.blockbox.bbcamera.exceptions;

/**
 * A type of {@link BBCameraException} throwed to notify a situation when Camera
 * is unavailable
 * 
 */
public class BBCameraUnavailableException extends BBCameraException {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new BB camera unavailable exception.
     */
    public BBCameraUnavailableException() {
        // This is a checked BBCameraException, so a catch of the base type also handles it. This
        // form has a null message.
        super();
    }

    /**
     * Instantiates a new BB camera unavailable exception.
     *
     * @param message the message
     */
    public BBCameraUnavailableException(String message) {
        // The message is stored by Exception and returned by getMessage().
        super(message);
    }

}
