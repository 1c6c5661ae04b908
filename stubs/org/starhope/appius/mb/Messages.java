/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): only the message for a form field left blank.
 */
package org.starhope.appius.mb;

/**
 * Messages shown to users.
 */
public class Messages {

	/**
	 * @param niceName
	 *            the name of the field as the user sees it
	 * @return the message for that field left blank
	 */
	public static String blank_field(final String niceName) {
		return "Please fill in the field: " + niceName;
	}
}
