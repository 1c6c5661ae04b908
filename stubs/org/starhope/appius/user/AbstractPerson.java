/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): a person with the name and mail address that mail is sent to.
 */
package org.starhope.appius.user;

/**
 * A person known to the game server.
 */
public abstract class AbstractPerson {
	private final String userName;
	private final String mail;

	/**
	 * @param userName
	 *            the person's name
	 * @param mail
	 *            the person's mail address
	 */
	protected AbstractPerson(final String userName, final String mail) {
		this.userName = userName;
		this.mail = mail;
	}

	/**
	 * @return the person's mail address
	 */
	public String getMail() {
		return mail;
	}

	/**
	 * @return the person's name
	 */
	public String getUserName() {
		return userName;
	}
}
