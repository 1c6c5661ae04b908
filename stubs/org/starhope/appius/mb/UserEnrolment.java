/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): only the alphabet of order codes.
 */
package org.starhope.appius.mb;

/**
 * Enrolment of users.
 */
public class UserEnrolment {
	/**
	 * Lower-case letters and digits, less i, o, 0 and 1, which are easily
	 * confused: 32 characters.
	 */
	private static final char[] orderCodeChars = "abcdefghjklmnpqrstuvwxyz23456789"
			.toCharArray();

	/**
	 * @return the characters that order codes are made of
	 */
	public static char[] getOrderCodeChars() {
		return orderCodeChars;
	}
}
