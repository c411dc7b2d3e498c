package com.zalvino.blockbox.bbcamera.exceptions;

/**
 * A type of {@link BBCameraException} throwed to notify a situation when the camera
 * object is not initialized
 * 
 */
public class BBCameraNotInitializedException extends BBCameraException {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new BB camera not initialized exception.
     */
    public BBCameraNotInitializedException() {
        // This is a checked BBCameraException, so it is caught by any handler for the base type.
        // This form leaves the message null.
        super();
    }

    /**
     * Instantiates a new BB camera not initialized exception.
     *
     * @param message the message
     */
    public BBCameraNotInitializedException(String message) {
        // The message is passed through unchanged to BBCameraException.
        super(message);
    }

}
