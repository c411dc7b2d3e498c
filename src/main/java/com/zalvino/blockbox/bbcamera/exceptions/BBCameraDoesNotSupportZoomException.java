package com.zalvino.blockbox.bbcamera.exceptions;

/**
 * A type of {@link BBCameraException} throwed to notify a situation when zoom is not supported
 * 
 */
public class BBCameraDoesNotSupportZoomException extends BBCameraException {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new BB camera does not support zoom exception.
     */
    public BBCameraDoesNotSupportZoomException() {
        // This is a checked exception, so callers must catch or declare it. The no-argument form
        // leaves the message null.
        super();
    }

    /**
     * Instantiates a new BB camera does not support zoom exception.
     *
     * @param message the message
     */
    public BBCameraDoesNotSupportZoomException(String message) {
        // The message is passed to Exception unchanged and is what getMessage() later returns.
        super(message);
    }

}
