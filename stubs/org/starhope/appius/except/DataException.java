/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): a checked exception with a message.
 */
package org.starhope.appius.except;

/**
 * Thrown when a value is not in the form it must have.
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            what went wrong
	 */
	public DataException(final String message) {
		super(message);
	}
}
