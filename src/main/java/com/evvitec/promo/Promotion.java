package com.evvitec.promo;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.starhope.appius.except.AlreadyExistsException;
import org.starhope.appius.except.DataException;
import org.starhope.appius.except.NotFoundException;
import org.starhope.appius.game.AppiusClaudiusCaecus;
import org.starhope.appius.mb.UserEnrolment;
import org.starhope.appius.sql.SQLPeerDatum;
import org.starhope.appius.util.AppiusConfig;
import org.starhope.util.LibMisc;

/**
 * A Promotion that a specific user was invited by, or a special event or promo
 * code that could be given to many people
 */
public class Promotion extends SQLPeerDatum {
	private static final long serialVersionUID = -8498015398061540649L;

	/**
	 * Types of tracking event that can be generated
	 */
	private enum TrackingType {
		/**
		 * {@code ad} represents an advertisement, {@code event} represents a
		 * special event.
		 */
		ad, event
	}

	/**
	 * Create a new Event Code promotion
	 * 
	 * @param prefixCode
	 *            The 4 letter code to create the event with
	 * @return A Promotion object given the parameters
	 * @throws IndexOutOfBoundsException
	 * @throws DataException
	 * @throws AlreadyExistsException
	 */
	public static Promotion createEventPromotion(final String prefixCode)
			throws IndexOutOfBoundsException, DataException,
			AlreadyExistsException {
		// Example: prefix "abcd" gives the link "abcdEvent" and the default redirect.
		return new Promotion(prefixCode, prefixCode + "Event", "Event code for "
				+ prefixCode, TrackingType.event);
	}

	/**
	 * Get an AD promotion object for the given promotional link
	 * 
	 * @param link
	 *            The promotional link
	 * @return A Promotion object representing the promotion associated with the
	 *         link
	 * @throws NotFoundException
	 */
	public static Promotion getAdByLink(final String link)
			throws NotFoundException {
		System.out.println("Searching for promotions with link: (" + link
				+ ")");
		final Promotion p = Promotion.getByLink(link);
		// getByLink throws rather than returning null, so p is never null here.
		if (TrackingType.ad != p.getType()) {
			throw new NotFoundException(
					"No such AD promotion for the link: " + link);
		}
		return p;
	}

	/**
	 * Get a promotion given the root promotion link
	 * 
	 * @param link
	 *            The root promotion link to search for
	 * @return The Promotion with that link
	 */
	public static Promotion getByLink(final String link)
			throws NotFoundException {

		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			con = AppiusConfig.getDatabaseConnection();
			st = con.prepareStatement("SELECT * FROM promotions WHERE link=?");
			st.setString(1, link);

			st.execute();
			rs = st.getResultSet();
			// Only the first matching row is used, so links are expected to be unique.
			if (rs.next()) {
				return new Promotion(rs);
			}
		} catch (final SQLException e) {
			// A database error is reported and then surfaces as NotFoundException, the same as a
			// missing link.
			AppiusClaudiusCaecus.reportBug(e);
			throw new NotFoundException(
					"No such promotion for the link: " + link);
		} finally {
			LibMisc.closeAll(rs, st, con);
		}
		throw new NotFoundException(link);
	}

	/**
	 * The code of this promotion, used as the prefix of its peanut codes, must
	 * be 4 ASCII letters a-z.
	 */
	private char code[] = new char[4];
	/**
	 * A human-readable plaintext description of what this promotion is
	 */
	private String description = "";

	/**
	 * The shortlink for this promotion, must be unique for link selection
	 */
	private String link;
	/**
	 * The local promotion ID
	 */
	private int promotionID;
	/**
	 * The absolute URI to redirect to, can be ads or whatever
	 */
	private String redirect;
	/**
	 * The tracking event type (ad, event)
	 */
	TrackingType type;

	/**
	 * Load a promotion from a database row.
	 * 
	 * @param result
	 *            The result to retrieve the promotion object from
	 */
	protected Promotion(final ResultSet result) throws SQLException {
		super();
		set(result);
	}

	/**
	 * Create a new promotion that will create itself in the database, to
	 * redirect its link to the target
	 * 
	 * @param code
	 *            The four letter promo code
	 * @param link
	 *            The short link to create
	 * @param redirect
	 *            The absolute location (URI http:// or https://) to redirect
	 *            user to instead, such as a product signup or home page
	 * @param description
	 *            A publicly visible plaintext description of the promotion
	 * @param type
	 *            The type of ad tracking counter this comes from
	 * @throws DataException
	 *             If there is a format error in the promotion’s data (such as
	 *             the code)
	 * @throws IndexOutOfBoundsException
	 *             If there is a more specific format error in the promotion’s
	 *             data (such as the code’s length)
	 * @throws AlreadyExistsException
	 *             If there is another promotion with this information
	 */
	public Promotion(final String code, final String link,
			final String redirect, final String description, final TrackingType type)
			throws IndexOutOfBoundsException, DataException,
			AlreadyExistsException {
		super();

		// The link is checked before the code, so a taken link is reported ahead of any format
		// error in the code.
		assertPromotionLinkAvailable(link);
		final String lowerCaseCode = code.toLowerCase(Locale.ENGLISH);

		// Length is checked on the argument as given. The letter check then runs on the lowercased
		// copy, which is what gets stored.
		if (4 != code.length()) {
			throw new IndexOutOfBoundsException();
		}
		final Pattern lettersOnly = Pattern.compile("[a-zA-Z]+");
		final Matcher letterMatcher = lettersOnly.matcher(lowerCaseCode);
		if (!letterMatcher.matches()) {
			throw new DataException("Code (" + lowerCaseCode
					+ ") contains characters other than letters.");
		}
		this.code = lowerCaseCode.toCharArray();
		this.link = link;
		this.redirect = redirect;
		this.description = description;
		this.type = type;
		// Stays -1 until insert() assigns the generated key.
		promotionID = -1;

		// Must come last, since insert() writes the fields set above.
		insert();
	}

	/**
	 * Create a new promotion that will create itself in the database, to
	 * redirect its link to the default home page
	 * 
	 * @param code
	 *            The four letter promo code
	 * @param link
	 *            The short link to create
	 * @param description
	 *            A publicly visible plaintext description of the promotion
	 * @param type
	 *            The type of ad tracking counter this comes from
	 * @throws DataException
	 *             If there is a format error in the promotion’s data (such as
	 *             the code)
	 * @throws IndexOutOfBoundsException
	 *             If there is a more specific format error in the promotion’s
	 *             data (such as the code’s length)
	 * @throws AlreadyExistsException
	 *             If there is another promotion with this information
	 */
	public Promotion(final String code, final String link, final String description,
			final TrackingType type) throws IndexOutOfBoundsException,
			DataException, AlreadyExistsException {
		this(code, link, "http://www.home-site.example/", description, type);
	}

	/**
	 * Assert that the promotion link specified is available, or throw an
	 * AlreadyExistsException if it is not.
	 * 
	 * @param link_
	 *            The promotion’s link for which to check
	 * @throws AlreadyExistsException
	 *             If the link_ is already in use
	 */
	private void assertPromotionLinkAvailable(final String link_)
			throws AlreadyExistsException {
		try {
			// Finding a promotion means the link is taken. The AlreadyExistsException is not
			// caught below; only NotFoundException, which means the link is free, is swallowed.
			getByLink(link_);
			throw new AlreadyExistsException(
					"Promotion already exists with the link " + link_);
		} catch (final NotFoundException e) {
			// OK
		}
	}

	/**
	 * Called after one of the settings for this promotion is changed
	 */
	@Override
	public void changed() {
		// Every setter therefore writes to the database at once.
		flush();
	}

	/**
	 * Create a set of peanut codes for this promotion
	 * 
	 * @param numberOfCodes
	 *            The number of codes to create
	 * @param minPeanuts_
	 *            The minimum number of peanuts each code awards
	 * @param maxPeanuts_
	 *            The maximum number of peanuts each code awards
	 */
	public void createPeanutCodesForPromotion(final int numberOfCodes,
			final int minPeanuts_, final int maxPeanuts_) {
		// Each PeanutCode constructor inserts its own row. A count of zero or less creates none.
		for (int i = 0; i < numberOfCodes; ++i) {
			// The result is the 4-letter prefix followed by 6 random characters, 10 characters in
			// all.
			final String newCode = generatePeanutCode(String.valueOf(code));
			new PeanutCode(newCode, minPeanuts_, maxPeanuts_);
		}
	}

	/**
	 * flush the promotion data to the database
	 */
	public void flush() {
		Connection con = null;
		PreparedStatement st = null;
		try {
			con = AppiusConfig.getDatabaseConnection();
			// Rows are matched on the generated ID, so this needs insert() to have succeeded.
			st = con.prepareStatement("UPDATE promotions SET type=?, description=?, link=?, redirect=?, code=? WHERE ID=?");
			st.setString(1, type.toString());
			st.setString(2, description);
			st.setString(3, link);
			st.setString(4, redirect);
			st.setString(5, String.valueOf(code));
			st.setInt(6, promotionID);
			st.execute();
		} catch (final SQLException e) {
			throw AppiusClaudiusCaecus.fatalBug(e);
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (final SQLException sqle) {
					// ignore
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (final SQLException sqle) {
					// ignore
				}
			}
		}
	}

	/**
	 * @param codePrefix
	 *            The code prefix to be attached to the new peanut code
	 * @return A peanut code that is guaranteed not to yet be used
	 */
	private String generatePeanutCode(final String codePrefix) {
		String peanutCode = codePrefix;

		boolean found = false;
		// SecureRandom keeps the generated codes from being predictable from earlier ones.
		Random rnd = new SecureRandom();
		PreparedStatement st = null;
		Connection con = null;

		try {
			con = AppiusConfig.getDatabaseConnection();
			st = con.prepareStatement("SELECT COUNT(*) FROM serialNumbers WHERE serial=?");
			final char codeChars[] = UserEnrolment.getOrderCodeChars();
			// Retries until a candidate has no existing row. There is no retry limit.
			do {
				final StringBuilder newCode = new StringBuilder(codePrefix);
				for (int i = 0; i < 6; ++i) {
					// nextDouble is in [0, 1), so the index runs from 0 to length - 1. For
					// example, a 32-character set gives indexes 0 to 31.
					newCode.append(codeChars[(int) (rnd.nextDouble() * codeChars.length)]);
				}
				st.setString(1, newCode.toString());
				// If no result set is returned, the candidate is not accepted and the loop tries
				// again.
				if (st.execute()) {
					final ResultSet exists = st.getResultSet();
					// COUNT(*) always yields exactly one row.
					exists.next();
					if (exists.getInt(1) == 0) {
						found = true;
						peanutCode = newCode.toString();
					}
				}
			} while (!found);
		} catch (final SQLException e) {
			throw AppiusClaudiusCaecus.fatalBug(e);
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (final SQLException sqle) {
					// ignore
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (final SQLException sqle) {
					// ignore
				}
			}
		}

		System.out.println("Generated peanut code: " + peanutCode);

		return peanutCode;
	}

	/**
	 * @return “Promotion-” + the link of this promotion
	 */
	@Override
	protected String getCacheUniqueID() {
		// The prefix keeps these IDs apart from PeanutCode's, which are the bare code string.
		return "Promotion-" + getLink();
	}

	/**
	 * @return The 4-letter promo prefix code
	 */
	public String getCode() {
		return String.valueOf(code);
	}

	/**
	 * @return The human-readable plaintext description of this promotion
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return The shortlink to this promotion
	 */
	public String getLink() {
		return link;
	}

	public String getRedirect() {
		return redirect;
	}

	/**
	 * @return The type of the promotion
	 */
	public TrackingType getType() {
		return type;
	}

	/**
	 * Insert the promotion data into the database. This need only be called
	 * once, when the promo does not yet exist.
	 */
	private void insert() {
		Connection con = null;
		PreparedStatement insert = null;

		try {
			con = AppiusConfig.getDatabaseConnection();
			insert = con.prepareStatement("INSERT INTO promotions (type, description, link, redirect, code) VALUES (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			insert.setString(1, type.toString());
			insert.setString(2, description);
			insert.setString(3, link);
			insert.setString(4, redirect);
			insert.setString(5, String.valueOf(code));
			if (insert.executeUpdate() != 1) {
				throw new SQLException("adding new promotion failed with "
						+ insert.getUpdateCount() + " updates.");
			}
			final ResultSet keys = insert.getGeneratedKeys();
			if (keys.next()) {
				promotionID = keys.getInt(1);
			} else {
				throw new SQLException("Can't get user ID");
			}
		} catch (final SQLException e) {
			throw AppiusClaudiusCaecus.fatalBug(e);
		} finally {
			if (insert != null) {
				try {
					insert.close();
				} catch (final SQLException sqle) {
					// ignore
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (final SQLException sqle) {
					// ignore
				}
			}
		}
	}

	/**
	 * Set the promotion data from a ResultSet
	 */
	@Override
	protected void set(final ResultSet rs) throws SQLException {
		promotionID = rs.getInt("id");
		// valueOf is case-sensitive and throws IllegalArgumentException for any stored value other
		// than "ad" or "event".
		type = TrackingType.valueOf(rs.getString("type"));
		description = rs.getString("description");
		link = rs.getString("link");
		redirect = rs.getString("redirect");
		// The stored code is taken as is, with no length or letter check.
		code = rs.getString("code").toCharArray();
	}

	/**
	 * Set the promotion code
	 * 
	 * @param codeString_
	 *            The code to set
	 * @throws IndexOutOfBoundsException
	 * @throws DataException
	 */
	public void setCode(final String codeString_)
			throws IndexOutOfBoundsException, DataException {
		// The input is lowercased first, so uppercase letters are accepted and stored in
		// lowercase.
		final String codeString = codeString_.toLowerCase(Locale.ENGLISH);
		if (4 != codeString.length()) {
			throw new IndexOutOfBoundsException();
		}
		final Pattern lettersOnly = Pattern.compile("[a-z]+");
		final Matcher letterMatcher = lettersOnly.matcher(codeString);
		if (!letterMatcher.matches()) {
			throw new DataException("Code (" + codeString
					+ ") contains characters other than letters.");
		}
		this.code = codeString.toCharArray();
		// Peanut codes already generated keep the old prefix.
		changed();
	}

	/**
	 * Set the human-readable plaintext description of this promotion
	 * 
	 * @param newDescription
	 *            The new description
	 */
	public void setDescription(final String newDescription) {
		this.description = newDescription;
		changed();
	}

	/**
	 * Set the short promotion link
	 * 
	 * @param newLink
	 *            The new link
	 */
	public void setLink(final String newLink) {
		this.link = newLink;
		changed();
	}

	/**
	 * Sets the redirect link for the promotion. When visiting the promotion
	 * root link, the user’s browser will be redirected to this link. This must
	 * be an absolute URI including http:// or https://, etc.
	 * 
	 * @param newRedirectLink
	 *            The new redirect link for the promotion.
	 */
	public void setRedirect(final String newRedirectLink) {
		this.redirect = newRedirectLink;
		changed();
	}

	/**
	 * Set the type of this promotion
	 * 
	 * @param newType
	 *            The new promotion type
	 */
	public void setType(final TrackingType newType) {
		this.type = newType;
		changed();
	}
}
