/*
 * Checked exception type with a no-argument and a message constructor; callers must catch or
 * declare it.
 */
package com.zalvino.blockbox.bblanguage.exceptions;

public class BBGameLanguagesFileNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public BBGameLanguagesFileNotFoundException() { 
	}
	
	public BBGameLanguagesFileNotFoundException(String msg) {
		super(msg);	
	}
	
}
