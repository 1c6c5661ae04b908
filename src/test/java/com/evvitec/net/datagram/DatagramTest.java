/*
 * Checks that each datagram class carries its command. Built for sending, it holds a fixed
 * command; built from a received JSON object, it takes the command under "c" and throws
 * JSONException when that command belongs to another class.
 */
package com.evvitec.net.datagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.starhope.appius.game.ChannelListener;

class DatagramTest {
	/**
	 * An empty anonymous class is enough, since ChannelListener declares no methods.
	 */
	private final ChannelListener channel = new ChannelListener() {
	};

	/**
	 * A received datagram that holds only the command key "c".
	 */
	private static JSONObject command(final String c) {
		return new JSONObject().put("c", c);
	}

	@Test
	void datagramsCarryTheirCommands() throws Exception {
		assertEquals("start", new ADPStart(channel).getCommand());
		assertEquals("status", new ADPStatus(channel).getCommand());
		assertEquals("endGame", new ADPEndGame(channel).getCommand());
		assertEquals("showVIT", new ADPVITOnly(channel).getCommand());
		assertEquals("ready", new ADPReady(command("ready"), channel).getCommand());
		assertEquals("start", new ADPStart(command("start"), channel).getCommand());
		assertEquals("status", new ADPStatus(command("status"), channel).getCommand());
	}

	@Test
	void receivedDatagramsRefuseAnotherCommand() {
		// Each class refuses a command of another datagram class.
		assertThrows(JSONException.class, () -> new ADPReady(command("start"), channel));
		assertThrows(JSONException.class, () -> new ADPStart(command("status"), channel));
		assertThrows(JSONException.class, () -> new ADPStatus(command("ready"), channel));
	}
}
