package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player logs in
 */
public class LoginEvent {
	private String player;
	private boolean newRegistration;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param newRegistration Whether or not the player has just registered
	 */
	public LoginEvent(String player, boolean newRegistration) {
		this.player = player;
		this.newRegistration = newRegistration;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns whether or not the player has just registered */
	public boolean isNewRegistration() {return newRegistration;}
}
