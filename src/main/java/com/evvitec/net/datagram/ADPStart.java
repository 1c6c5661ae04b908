package com.evvitec.net.datagram;

import org.json.JSONException;
import org.json.JSONObject;
import org.starhope.appius.game.ChannelListener;
import org.starhope.appius.net.datagram.ADPJSON;

/**
 * Notifies participating channels that a game has begun.
 */
public class ADPStart extends ADPJSON {

  /**
   * @throws JSONException
   *             if the command is not "start"
   */
  public ADPStart(JSONObject jsonData, ChannelListener source) throws JSONException {
    // Wraps a received datagram; only the "start" command is accepted.
    super(jsonData, source);
    // Any other command is rejected here, so an instance built from JSON always carries "start".
    if (!getCommand().equals("start")) {
      throw new JSONException("Incorrect c/from parameter");
    }
  }

  /**
   * Builds an outgoing "start" datagram from the given channel.
   */
  public ADPStart(ChannelListener fromChannel) {
    super("start", fromChannel);
  }

}
