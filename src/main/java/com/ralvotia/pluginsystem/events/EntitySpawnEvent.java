package com.ralvotia.pluginsystem.events;

/**
 * Event called when an entity spawns
 */
public class EntitySpawnEvent {
	private int entityID;
	/**
	 * Creates the event
	 * @param entityID ID of the entity
	 */
	public EntitySpawnEvent(int entityID) {
		this.entityID = entityID;
	}
	/** Returns the ID of the entity */
	public int getEntityID() {return entityID;}
}
