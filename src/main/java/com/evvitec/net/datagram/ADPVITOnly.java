package com.evvitec.net.datagram;

import org.starhope.appius.game.ChannelListener;
import org.starhope.appius.net.datagram.ADPJSON;

/**
 * sets the game start condition to “show VIT only”
 */
public class ADPVITOnly extends ADPJSON {
  public ADPVITOnly(ChannelListener fromChannel) {
    // The command string sent is "showVIT", not the class name.
    super("showVIT", fromChannel);
  }
}
