package com.evvitec.net.datagram;

import org.json.JSONException;
import org.json.JSONObject;
import org.starhope.appius.game.ChannelListener;
import org.starhope.appius.net.datagram.ADPJSON;

/**
 * Notifies participants (listeners) that the sender is ready for a game of the
 * appropriate type to start.
 */
public class ADPReady extends ADPJSON {

  /**
   * @throws JSONException
   *             if the command is not "ready"
   */
  public ADPReady(JSONObject jsonData, ChannelListener source) throws JSONException {
    super(jsonData, source);
    // The parent constructor reads the command from the JSON, so a datagram with any other command
    // is rejected rather than being treated as a ready notice.
    if (!getCommand().equals("ready")) {
      throw new JSONException("Incorrect c/from parameter");
    }
  }

}
