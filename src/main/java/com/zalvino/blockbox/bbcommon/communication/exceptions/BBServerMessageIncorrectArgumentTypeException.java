package com.zalvino.blockbox.bbcommon.communication.exceptions;

/**
 * Exception thrown when a server message argument has an incorrect type
 */
public class BBServerMessageIncorrectArgumentTypeException extends Exception {

	/** Default. */
	private static final long serialVersionUID = 1L;
	
	/**	Constructor */
	public BBServerMessageIncorrectArgumentTypeException() {}

	/**	Constructor */
	public BBServerMessageIncorrectArgumentTypeException(String detailMessage) {
		// The message is passed to Exception, so getMessage() returns it when the exception is
		// logged or shown.
		super(detailMessage);	
	}

}
