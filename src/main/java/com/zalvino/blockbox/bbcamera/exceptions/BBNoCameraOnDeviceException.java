package com.zalvino.blockbox.bbcamera.exceptions;

/**
 * A type of {@link BBCameraException} throwed to notify a situation when the
 * device has no camera attached
 * 
 */
public class BBNoCameraOnDeviceException extends BBCameraException {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new BB no camera on device exception.
     */
    public BBNoCameraOnDeviceException() {
        // This is a checked BBCameraException, so it is handled wherever the base type is caught.
        // The message stays null.
        super();
    }

    /**
     * Instantiates a new BB no camera on device exception.
     *
     * @param message the message
     */
    public BBNoCameraOnDeviceException(String message) {
        // The message is passed through unchanged to BBCameraException.
        super(message);
    }

}
