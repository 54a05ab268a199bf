package com.ralvotia.pluginsystem.events;

import java.net.InetAddress;

/**
 * Event called when a player attempts to join the server
 */
public class PreJoinEvent {
	private String player;
	private InetAddress address;
	private int port;
	private String deniedMessage = "";
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param address IP address of the player
	 * @param port Port of the player
	 */
	public PreJoinEvent(String player, InetAddress address, int port) {
		this.player = player;
		this.address = address;
		this.port = port;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the IP address of the player */
	public InetAddress getAddress() {return address;}
	/** Returns the port of the player */
	public int getPort() {return port;}
	/** Returns the message the player is denied with, or "" when the player may join */
	public String getDeniedMessage() {return deniedMessage;}
	/**
	 * Sets the message to deny the player with, or "" to let the player join
	 * @param deniedMessage Message to deny the player with
	 * @throws IllegalArgumentException when deniedMessage is null
	 */
	public void setDeniedMessage(String deniedMessage) {if(deniedMessage == null) throw new IllegalArgumentException("deniedMessage cannot be null");this.deniedMessage = deniedMessage;}
}
