/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): a checked exception with a message.
 */
package org.starhope.appius.except;

import java.sql.Timestamp;

/**
 * Thrown when something that may be used only once was used before.
 */
public class AlreadyUsedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param what
	 *            what was used again
	 * @param usedOn
	 *            when it was used first
	 */
	public AlreadyUsedException(final String what, final Timestamp usedOn) {
		super(what + " was already used on " + usedOn);
	}
}
