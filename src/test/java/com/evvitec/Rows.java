package com.evvitec;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.starhope.appius.util.AppiusConfig;

/**
 * Reads rows back for the tests, or clears them.
 */
public class Rows {

	/**
	 * Run one statement with the given parameters.
	 * 
	 * @param store
	 *            true for the store database, false for the game database
	 * @return each row's column values; none for a statement without rows
	 */
	public static List<List<Object>> query(final boolean store,
			final String sql, final Object... params) throws SQLException {
		// Each call opens its own connection. Try-with-resources closes it with the statement, and
		// closing the statement closes its result set.
		try (Connection con = store ? AppiusConfig.getStoreDatabaseConnection()
				: AppiusConfig.getDatabaseConnection();
				PreparedStatement st = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; ++i) {
				// JDBC parameters count from 1.
				st.setObject(i + 1, params[i]);
			}
			final List<List<Object>> rows = new ArrayList<>();
			// execute gives true only for a result set, so DELETE or INSERT returns an empty list.
			if (st.execute()) {
				final ResultSet rs = st.getResultSet();
				final int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					final List<Object> row = new ArrayList<>();
					for (int c = 1; c <= columns; ++c) {
						row.add(rs.getObject(c));
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}
}
