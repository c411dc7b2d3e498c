/*
 * Checked exception that BBSoundLevelMeter.start throws, with the cause attached, when
 * MediaRecorder setup or start fails.
 */
package com.zalvino.blockbox.bbaudio.exceptions;

public class BBAudioException extends Exception {

	private static final long serialVersionUID = 1L;

	public BBAudioException(){
		super();
	}
	
	/**
	 * 
	 * @param message
	 */
	public BBAudioException(String message){
		super(message);
	}
	
}
