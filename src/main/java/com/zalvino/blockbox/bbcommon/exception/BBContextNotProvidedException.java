/*
 * Unchecked exception signalling that a required Android Context was not supplied, so callers need
 * not declare it.
 */
package com.zalvino.blockbox.bbcommon.exception;

public class BBContextNotProvidedException  extends RuntimeException {

	/** serial version UID */
	private static final long serialVersionUID = 1L;

	public BBContextNotProvidedException() {}
	
	public BBContextNotProvidedException(String detailMessage) {
		super(detailMessage);
	}
}
