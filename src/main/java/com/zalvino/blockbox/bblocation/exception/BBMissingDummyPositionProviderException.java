/*
 * Checked exception with an optional message; it adds no state beyond Exception.
 */
package com.zalvino.blockbox.bblocation.exception;

public class BBMissingDummyPositionProviderException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public BBMissingDummyPositionProviderException() {
		super();
	}
	
	public BBMissingDummyPositionProviderException(String message) {
		super(message);
	}
}
