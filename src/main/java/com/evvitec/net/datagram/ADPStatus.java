package com.evvitec.net.datagram;

import org.json.JSONException;
import org.json.JSONObject;
import org.starhope.appius.game.ChannelListener;
import org.starhope.appius.net.datagram.ADPJSON;

/**
 * Notifies participants (listeners) that the sender has a status update. TODO:
 * define these values in more detail than the protocol does
 */
public class ADPStatus extends ADPJSON {

  /**
   * @throws JSONException
   *             if the command is not "status"
   */
  public ADPStatus(JSONObject jsonData, ChannelListener source) throws JSONException {
    super(jsonData, source);
    // Wraps a received datagram; only the exact command "status" is accepted, and anything else
    // throws.
    if (!getCommand().equals("status")) {
      throw new JSONException("Incorrect c/from parameter");
    }
  }

  /**
   * Builds an outgoing "status" datagram from the given channel.
   */
  public ADPStatus(ChannelListener fromChannel) {
    super("status", fromChannel);
  }
}
