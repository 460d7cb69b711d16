/*
 * Checked exception signalling that a game file could not be parsed, with an optional message.
 */
package com.ixtatec.assistant.utilities.install.entity;

public class GameFileParseFailedExpection extends Exception{
	private static final long serialVersionUID = -2187962995812428704L;

	public GameFileParseFailedExpection(){
		super();
	}
	
	public GameFileParseFailedExpection(String msg){
		super(msg);
	}
}
