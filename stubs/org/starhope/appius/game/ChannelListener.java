/*
 * Stand-in for the game server's type of this name (the game server is not part of this
 * project): the game server hands in the channel that a datagram comes from or goes to.
 */
package org.starhope.appius.game;

/**
 * A channel of the game server that sends and receives datagrams.
 */
public interface ChannelListener {
}
