package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player joins the server
 */
public class JoinEvent {
	private String player;
	/**
	 * Creates the event
	 * @param player Username of the player
	 */
	public JoinEvent(String player) {
		this.player = player;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
}
