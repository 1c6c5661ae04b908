package com.evvitec.net.datagram;

import org.starhope.appius.game.ChannelListener;
import org.starhope.appius.net.datagram.ADPJSON;

/**
 * Notifies participating channels that a game has ended.
 */
public class ADPEndGame extends ADPJSON {
  /**
   * Builds an outgoing "endGame" datagram sent from the given channel.
   */
  public ADPEndGame(ChannelListener fromChannel) {
    super("endGame", fromChannel);
  }
}
