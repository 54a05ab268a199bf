package com.ralvotia.pluginsystem.events;

/**
 * Event called when a player is teleported
 */
public class PlayerTeleportEvent {
	/**
	 * Causes of player teleports
	 */
	public enum TeleportCause {PLUGIN, VOID}
	private String player;
	private TeleportCause cause;
	private double x;
	private double y;
	private boolean inEnd;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param player Username of the player
	 * @param cause Cause of the teleport
	 * @param x X coordinate in blocks
	 * @param y Y coordinate in blocks
	 * @param inEnd true if the destination is in the end dimension
	 */
	public PlayerTeleportEvent(String player, TeleportCause cause, double x, double y, boolean inEnd) {
		this.player = player;
		this.cause = cause;
		this.x = x;
		this.y = y;
		this.inEnd = inEnd;
	}
	/** Returns the username of the player */
	public String getPlayer() {return player;}
	/** Returns the cause of the teleport */
	public TeleportCause getCause() {return cause;}
	/** Returns the X coordinate in blocks */
	public double getX() {return x;}
	/** Returns the Y coordinate in blocks */
	public double getY() {return y;}
	/** Returns true if the destination is in the end dimension */
	public boolean isInEnd() {return inEnd;}
	/** Returns whether or not the event is cancelled */
	public boolean isCancelled() {return cancelled;}
	/**
	 * Sets whether or not the event is cancelled
	 * @param cancelled Whether or not the event is cancelled
	 */
	public void setCancelled(boolean cancelled) {this.cancelled = cancelled;}
}
