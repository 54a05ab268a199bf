package com.ralvotia.pluginsystem.events;

/**
 * Event called when an entity moves
 */
public class EntityMoveEvent {
	private int entityID;
	private double x;
	private double y;
	private boolean cancelled = false;
	/**
	 * Creates the event
	 * @param entityID ID of the entity
	 * @param x X coordinate in blocks
	 * @param y Y coordinate in blocks
	 */
	public EntityMoveEvent(int entityID, double x, double y) {
		this.entityID = entityID;
		this.x = x;
		this.y = y;
	}
	/** Returns the ID of the entity */
	public int getEntityID() {return entityID;}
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
