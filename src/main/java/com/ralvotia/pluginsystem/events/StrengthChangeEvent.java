package com.ralvotia.pluginsystem.events;

/**
 * Event called when the strength of a player changes
 */
public class StrengthChangeEvent {
	private String player;
	private int strength;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param strength New strength of the player
	 */
	public StrengthChangeEvent(String player, int strength) {
		this.player = player;
		this.strength = strength;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the new strength of the player */
	public int getStrength() {return strength;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
