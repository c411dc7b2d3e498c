/*
 * Checked exception offering a no-argument and a message constructor, nothing more.
 */
package com.zalvino.blockbox.bblocation.exception;

public class BBUnknowLocationSourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public BBUnknowLocationSourceException() {
		super();
	}
	
	public BBUnknowLocationSourceException(String message) {
		super(message);
	}

}
