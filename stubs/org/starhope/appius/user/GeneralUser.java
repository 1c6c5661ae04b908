/*
 * Stand-in for the game server's class of this name (the game server, and its store of users,
 * are not part of this project): a user that the caller makes with an ID.
 */
package org.starhope.appius.user;

/**
 * A user of the game.
 */
public class GeneralUser extends AbstractPerson {
	private final int userID;

	/**
	 * @param userID
	 *            the user's ID
	 * @param userName
	 *            the user's name
	 * @param mail
	 *            the user's mail address
	 */
	public GeneralUser(final int userID, final String userName,
			final String mail) {
		super(userName, mail);
		this.userID = userID;
	}

	/**
	 * @return the user's ID
	 */
	public int getUserID() {
		return userID;
	}
}
