/*
 * Checked exception type with a no-argument and a message constructor; callers must catch or
 * declare it.
 */
package com.zalvino.blockbox.bblanguage.exceptions;

public class BBTranslationFileNotFoundException extends Exception { 
	
	private static final long serialVersionUID = 1L;

	public BBTranslationFileNotFoundException() { 
	}
	
	public BBTranslationFileNotFoundException(String msg) { 
		super(msg);
	}

}
