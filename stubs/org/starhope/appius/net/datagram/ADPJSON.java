/*
 * Stand-in for the game server's class of this name (the game server is not part of this
 * project): a JSON datagram and its command.
 */
package org.starhope.appius.net.datagram;

import org.json.JSONException;
import org.json.JSONObject;
import org.starhope.appius.game.ChannelListener;

/**
 * A datagram of the game protocol, carrying a command.
 */
public class ADPJSON {
	private final String command;

	/**
	 * Build an outgoing datagram.
	 * 
	 * @param command
	 *            the command it carries
	 * @param from
	 *            the channel that sends it
	 */
	public ADPJSON(final String command, final ChannelListener from) {
		this.command = command;
	}

	/**
	 * Wrap a received datagram, whose command is under "c", or under "from"
	 * when there is no "c".
	 * 
	 * @param json
	 *            the datagram as received
	 * @param source
	 *            the channel it came from
	 * @throws JSONException
	 *             if it has neither key
	 */
	public ADPJSON(final JSONObject json, final ChannelListener source)
			throws JSONException {
		command = json.has("c") ? json.getString("c") : json.getString("from");
	}

	/**
	 * @return the command this datagram carries
	 */
	public String getCommand() {
		return command;
	}
}
