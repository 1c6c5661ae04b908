/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): a record kept in the database, whose changes are written at once.
 */
package org.starhope.appius.sql;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A record that is stored in a database table.
 */
public abstract class SQLPeerDatum implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Called after a field has changed: writes the record.
	 */
	protected void changed() {
		flush();
	}

	/**
	 * Write the record to the database.
	 */
	public abstract void flush();

	/**
	 * @return the key that tells this record apart from all others
	 */
	protected abstract String getCacheUniqueID();

	/**
	 * Load the fields from a database row.
	 * 
	 * @param rs
	 *            the result set, at the row to use
	 * @throws SQLException
	 *             if a column cannot be read
	 */
	protected abstract void set(ResultSet rs) throws SQLException;
}
