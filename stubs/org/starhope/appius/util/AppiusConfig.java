/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): settings from appius.properties, which ships with the main code, where a system
 * property of the same name wins; database connections from those settings.
 */
package org.starhope.appius.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The game server's settings.
 */
public class AppiusConfig {
	private static final Properties settings = new Properties();

	static {
		try (InputStream in = AppiusConfig.class
				.getResourceAsStream("/appius.properties")) {
			settings.load(in);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @param key
	 *            the setting's name
	 * @param defaultValue
	 *            the value when it is not set
	 * @return the setting's value, or defaultValue
	 */
	public static String getConfigOrDefault(final String key,
			final String defaultValue) {
		final String value = getConfigOrNull(key);
		return null == value ? defaultValue : value;
	}

	/**
	 * @param key
	 *            the setting's name
	 * @return the setting's value, or null when it is not set
	 */
	public static String getConfigOrNull(final String key) {
		return System.getProperty(key, settings.getProperty(key));
	}

	/**
	 * @return a new connection to the game database
	 * @throws SQLException
	 *             if it cannot be opened
	 */
	public static Connection getDatabaseConnection() throws SQLException {
		return connect("org.starhope.appius.db");
	}

	/**
	 * @return a new connection to the web store's database
	 * @throws SQLException
	 *             if it cannot be opened
	 */
	public static Connection getStoreDatabaseConnection() throws SQLException {
		return connect("org.starhope.appius.storeDB");
	}

	private static Connection connect(final String prefix) throws SQLException {
		return DriverManager.getConnection(getConfigOrNull(prefix + ".url"),
				getConfigOrNull(prefix + ".user"),
				getConfigOrNull(prefix + ".password"));
	}
}
