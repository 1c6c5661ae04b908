/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): a checked exception with a message.
 */
package org.starhope.appius.except;

/**
 * Thrown when something that was looked up does not exist.
 */
public class NotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            what went wrong
	 */
	public NotFoundException(final String message) {
		super(message);
	}
}
