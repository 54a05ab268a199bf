package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player moves
 */
public class PlayerMoveEvent {
	private String player;
	private double x;
	private double y;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param x X coordinate in blocks
	 * @param y Y coordinate in blocks
	 */
	public PlayerMoveEvent(String player, double x, double y) {
		this.player = player;
		this.x = x;
		this.y = y;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the X coordinate in blocks */
	public double getX() {return x;}
	/** Returns the Y coordinate in blocks */
	public double getY() {return y;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
