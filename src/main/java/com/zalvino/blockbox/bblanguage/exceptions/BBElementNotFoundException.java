/*
 * Unchecked exception type with a no-argument and a message constructor, so callers need not
 * declare it.
 */
package com.zalvino.blockbox.bblanguage.exceptions;

public class BBElementNotFoundException extends RuntimeException { 
	
	private static final long serialVersionUID = 1L;

	public BBElementNotFoundException() { 
	}
	
	public BBElementNotFoundException(String msg) { 
		super(msg);
	}

}
