/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): closing database resources, and texts from texts.properties on the class path.
 */
package org.starhope.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.starhope.appius.game.AppiusClaudiusCaecus;

/**
 * Odds and ends of the game server.
 */
public class LibMisc {
	private static final Properties texts = new Properties();

	static {
		try (InputStream in = LibMisc.class
				.getResourceAsStream("/texts.properties")) {
			if (null != in) {
				texts.load(in);
			}
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Close each of the given resources that is not null; a failure to close
	 * one is reported and the others are still closed.
	 * 
	 * @param resources
	 *            result sets, statements and connections
	 */
	public static void closeAll(final AutoCloseable... resources) {
		for (final AutoCloseable resource : resources) {
			if (null != resource) {
				try {
					resource.close();
				} catch (final Exception e) {
					AppiusClaudiusCaecus.reportBug("closeAll", e);
				}
			}
		}
	}

	/**
	 * @param key
	 *            the text's key
	 * @param defaultText
	 *            the text when none is stored under the key
	 * @return the text stored under the key, or defaultText
	 */
	public static String getTextOrDefault(final String key,
			final String defaultText) {
		return texts.getProperty(key, defaultText);
	}
}
