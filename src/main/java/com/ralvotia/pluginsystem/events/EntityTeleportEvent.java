package com.ralvotia.pluginsystem.events;

/**
 * Event called when an entity is teleported
 */
public class EntityTeleportEvent {
	/**
	 * Causes of entity teleports
	 */
	public enum TeleportCause {PLUGIN, VOID}
	private int entityID;
	private TeleportCause cause;
	private double x;
	private double y;
	private boolean inEnd;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param entityID ID of the entity
	 * @param cause Cause of the teleport
	 * @param x X coordinate in blocks
	 * @param y Y coordinate in blocks
	 * @param inEnd true if the destination is in the end dimension
	 */
	public EntityTeleportEvent(int entityID, TeleportCause cause, double x, double y, boolean inEnd) {
		this.entityID = entityID;
		this.cause = cause;
		this.x = x;
		this.y = y;
		this.inEnd = inEnd;
	}
	/** Returns the ID of the entity */
	public int getEntityID() {return entityID;}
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
