package com.zalvino.blockbox.bbcamera.exceptions;

/**
 * A generic {@link Exception} for notifying exceptional situation when using
 * {@link com.zalvino.blockbox.bbcamera.BBCamera}
 * 
 */
public class BBCameraException extends Exception {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new BB camera exception.
     */
    public BBCameraException() {
        // The exceptions in this package extend this class, so one catch of BBCameraException
        // covers all of them.
        super();
    }

    /**
     * Instantiates a new BB camera exception.
     *
     * @param message the message
     */
    public BBCameraException(String message) {
        // The message is returned by getMessage(). The activity appends it to the errorMessage it
        // sends back.
        super(message);
    }

}
