package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player heals
 */
public class PlayerHealEvent {
	private String player;
	private int heal;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param heal Health gained
	 */
	public PlayerHealEvent(String player, int heal) {
		this.player = player;
		this.heal = heal;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the health gained */
	public int getHeal() {return heal;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
