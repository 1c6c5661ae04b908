/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): it reports bugs to standard error.
 */
package org.starhope.appius.game;

/**
 * Bug reports of the game server.
 */
public class AppiusClaudiusCaecus {

	/**
	 * Report a fatal error.
	 * 
	 * @param message
	 *            what went wrong
	 * @return an unchecked exception with the message, for the caller to throw
	 */
	public static RuntimeException fatalBug(final String message) {
		reportBug("FATAL: " + message);
		return new RuntimeException(message);
	}

	/**
	 * Report a fatal error.
	 * 
	 * @param t
	 *            the error
	 * @return an unchecked exception wrapping it, for the caller to throw
	 */
	public static RuntimeException fatalBug(final Throwable t) {
		reportBug("FATAL", t);
		return new RuntimeException(t);
	}

	/**
	 * Report a bug.
	 * 
	 * @param message
	 *            what went wrong
	 */
	public static void reportBug(final String message) {
		System.err.println("BUG: " + message);
	}

	/**
	 * Report a bug with the exception that showed it.
	 * 
	 * @param message
	 *            what went wrong
	 * @param t
	 *            the exception
	 */
	public static void reportBug(final String message, final Throwable t) {
		reportBug(message);
		t.printStackTrace();
	}

	/**
	 * Report an exception as a bug.
	 * 
	 * @param t
	 *            the exception
	 */
	public static void reportBug(final Throwable t) {
		reportBug(t.toString(), t);
	}
}
