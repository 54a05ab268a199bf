package com.ralvotia.pluginsystem.events;

/**
 * Event called when an entity is unloaded
 */
public class EntityUnloadEvent {
	private int entityID;
	/**
	 * Creates the event
	 * @param entityID ID of the entity
	 */
	public EntityUnloadEvent(int entityID) {
		this.entityID = entityID;
	}
	/** Returns the ID of the entity */
	public int getEntityID() {return entityID;}
}
